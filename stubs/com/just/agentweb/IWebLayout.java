package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Replacement for AgentWeb 4 (com.just.agentweb, not served): a layout of the app's own that holds
 * the WebView; AgentWeb puts the layout into the page's parent and works on its WebView.
 */
public interface IWebLayout<T extends WebView, V extends ViewGroup> {

    V getLayout();

    T getWebView();
}
