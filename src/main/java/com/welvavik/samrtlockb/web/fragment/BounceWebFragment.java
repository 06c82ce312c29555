/*
 * Paints the frame that AgentWebFragment hands to addBGChild with the fixed color #272b2d.
 */
package com.welvavik.samrtlockb.web.fragment;

import android.graphics.Color;
import android.widget.FrameLayout;

import com.welvavik.samrtlockb.fragment.wyf.AgentWebFragment;

/**
 * 网页被拉过边界（回弹）时露出网页下面的背景色
 */
public class BounceWebFragment extends AgentWebFragment {

    @Override
    protected void addBGChild(FrameLayout frameLayout) {
        frameLayout.setBackgroundColor(Color.parseColor("#272b2d"));
    }
}
