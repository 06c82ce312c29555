/*
 * Builds one pull-to-refresh container holding a new WebView for the given activity and hands both
 * to AgentWeb through IWebLayout. getLayout gives the container to place on screen and getWebView
 * the view inside it. Both getters return the same two instances on every call.
 */
package com.welvavik.samrtlockb.web.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * AgentWeb的网页布局：下拉刷新布局（SmartRefreshLayout）中的一个WebView
 */
public class SmartRefreshWebLayout implements IWebLayout {

    private final SmartRefreshLayout mSmartRefreshLayout;
    private final WebView mWebView;

    public SmartRefreshWebLayout(Activity activity) {
        mSmartRefreshLayout = new SmartRefreshLayout(activity);
        mWebView = new WebView(activity);
        // MATCH_PARENT both ways makes the web view fill the refresh layout.
        mSmartRefreshLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return mSmartRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
