/*
 * The page host is built through a chain of builder stages, and all setup happens in
 * createAgentWeb; the WebView it creates is shared by the creator, the main-thread loader and the
 * JavaScript bridge.
 */
package com.just.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Replacement for AgentWeb 4 (com.just.agentweb.AgentWeb, not served), with the members the app
 * uses: a real WebView (the app's IWebLayout's, or one of its own) in a parent layout put into the
 * page's container, with JavaScript and DOM storage on, links kept in the WebView and a progress
 * line. Built by AgentWeb.with(..).setAgentWebParent(..).useDefaultIndicator()
 * .setWebLayout(..).createAgentWeb().ready().go(url).
 */
public class AgentWeb {

    private final WebCreator webCreator;
    private final UrlLoader urlLoader;
    private final JsInterfaceHolder jsInterfaceHolder;

    private AgentWeb(WebView webView, FrameLayout webParent) {
        webCreator = new WebCreator(webView, webParent);
        urlLoader = new UrlLoader(webView);
        jsInterfaceHolder = new JsInterfaceHolder(webView);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    /**
     * One page back in the WebView's history.
     *
     * @return false when there is no page to go back to
     */
    public boolean back() {
        WebView webView = webCreator.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private IWebLayout webLayout;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return new IndicatorBuilder(this);
        }
    }

    public static final class IndicatorBuilder {
        private final AgentBuilder builder;

        private IndicatorBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        /** a progress line along the top while a page loads */
        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(builder);
        }
    }

    public static final class CommonBuilder {
        private final AgentBuilder builder;

        private CommonBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder setWebLayout(IWebLayout webLayout) {
            builder.webLayout = webLayout;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            Activity activity = builder.activity;
            FrameLayout webParent = new FrameLayout(activity);
            WebView webView = builder.webLayout == null ? null : builder.webLayout.getWebView();
            if (webView != null) {
                webParent.addView(builder.webLayout.getLayout(), new FrameLayout.LayoutParams(-1, -1));
            } else {
                webView = new WebView(activity);
                webParent.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            final ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            webParent.addView(progress, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progress.setProgress(newProgress);
                    progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
            builder.parent.addView(webParent, builder.layoutParams);
            return new PreAgentWeb(new AgentWeb(webView, webParent));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Nothing happens here because setup already ran in createAgentWeb, unlike AgentWeb's
         * ready(), which is where that library initialises the WebView.
         */
        public PreAgentWeb ready() {
            return this;
        }

        /**
         * @param url loaded when not empty
         */
        public AgentWeb go(String url) {
            if (url != null && url.length() > 0) {
                agentWeb.urlLoader.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public static final class WebCreator {
        private final WebView webView;
        private final FrameLayout webParent;

        private WebCreator(WebView webView, FrameLayout webParent) {
            this.webView = webView;
            this.webParent = webParent;
        }

        public WebView getWebView() {
            return webView;
        }

        /** the layout AgentWeb put into the page's container, around the WebView's layout */
        public FrameLayout getWebParentLayout() {
            return webParent;
        }
    }

    /** Loads on the main thread, whichever thread asks. */
    public static final class UrlLoader {
        private final WebView webView;
        private final Handler main = new Handler(Looper.getMainLooper());

        private UrlLoader(WebView webView) {
            this.webView = webView;
        }

        public void loadUrl(final String url) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        public void reload() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        private void onMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                main.post(action);
            }
        }
    }

    public static final class JsInterfaceHolder {
        private final WebView webView;

        private JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        /** the object's @JavascriptInterface methods become window.name's in the page */
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            // Any object is registered without a check, unlike AgentWeb, which throws when the
            // object offers no @JavascriptInterface method.
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }
}
