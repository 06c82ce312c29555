package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview, not served): the picker's panel,
 * shown at the bottom of the activity's content over a dimmed backdrop. The panel holds the app's
 * own layout with the wheels under it; a touch on the backdrop dismisses it when the picker is
 * cancelable outside.
 */
public class BasePickerView {

    protected final Context context;
    private final FrameLayout backdrop;
    private final LinearLayout panel;
    private View layoutView;
    private boolean outSideCancelable = true;

    protected BasePickerView(Context context) {
        this.context = context;
        backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(0x60000000);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outSideCancelable) {
                    dismiss();
                }
            }
        });
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        backdrop.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    /**
     * Inflates the app's layout into the panel, hands it to the listener, and puts the wheels under it.
     */
    protected void initViews(int layoutRes, CustomListener customListener, View wheels) {
        if (layoutRes != 0) {
            layoutView = LayoutInflater.from(context).inflate(layoutRes, panel, false);
            panel.addView(layoutView);
            if (customListener != null) {
                customListener.customLayout(layoutView);
            }
        }
        panel.addView(wheels, new LinearLayout.LayoutParams(-1, -2));
    }

    protected void setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
    }

    /** the app's own layout */
    protected View getLayoutView() {
        return layoutView;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        content.addView(backdrop, new FrameLayout.LayoutParams(-1, -1));
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) backdrop.getParent()).removeView(backdrop);
        }
    }

    public boolean isShowing() {
        return backdrop.getParent() != null;
    }
}
