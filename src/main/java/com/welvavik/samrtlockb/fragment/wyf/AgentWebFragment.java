/*
 * Fragment that hosts an AgentWeb page loading the url_key argument inside a vertical LinearLayout
 * that fills the view. Subclasses can supply their own web layout and add a background under the
 * page, and the host can call goBack and reload.
 */
package com.welvavik.samrtlockb.fragment.wyf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.IWebLayout;

/**
 * 显示一个网页（AgentWeb）的Fragment，网址由参数url_key给出
 */
public class AgentWebFragment extends Fragment {
    public static final String TAG = AgentWebFragment.class.getSimpleName();
    public static final String URL_KEY = "url_key";

    protected AgentWeb mAgentWeb;
    /**
     * 网页调起相机拍照时照片的保存路径
     */
    public String takePhotoPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 is MATCH_PARENT for both width and height.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebLayout(getWebLayout())
                .createAgentWeb()
                .ready()
                .go(getUrl());
        // Runs after go() has started loading, and hands the layout that wraps the web view to the
        // subclass hook.
        addBGChild(mAgentWeb.getWebCreator().getWebParentLayout());
    }

    /**
     * 网页所在的布局，为null时用AgentWeb默认的WebView
     */
    protected IWebLayout getWebLayout() {
        return null;
    }

    /**
     * 网页下面的背景布局
     */
    protected void addBGChild(FrameLayout frameLayout) {
    }

    public String getUrl() {
        Bundle bundle = getArguments();
        return bundle == null ? "" : bundle.getString(URL_KEY, "");
    }

    /**
     * 返回上一级网页，没有上一级时关闭页面
     */
    public void goBack() {
        // back() returns false when the page has no history to return to; in that case, or before
        // the page exists, the host activity is finished.
        if (mAgentWeb == null || !mAgentWeb.back()) {
            getActivity().finish();
        }
    }

    public void reload() {
        // Does nothing before onViewCreated has built the page.
        if (mAgentWeb != null) {
            mAgentWeb.getUrlLoader().reload();
        }
    }
}
