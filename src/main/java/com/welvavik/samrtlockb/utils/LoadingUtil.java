/*
 * Every showLoading overload ends in the three-argument form. That form first reposts itself to
 * the main thread, then calls hideLoading, then builds the box's views in code, and finally
 * records the dialog in the static mDialog. hideLoading reads mDialog and clears it. Both methods
 * hop to the main thread before touching mDialog, so the field is only read and written there. The
 * dismiss therefore always runs before the new box is shown.
 */
package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one loading / result box: a spinner or an icon over a short text. A new box
 * replaces the one shown. Callers run on worker threads too, so the work is always done on the
 * main thread; a box for an activity that is gone is not shown.
 */
public class LoadingUtil {

    /**
     * Bound to the main looper; calls made on other threads are posted here and rerun from the
     * top.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The box shown now, or null. It holds the context it was built with until hideLoading clears
     * it.
     */
    private static Dialog mDialog;

    public static void showLoading(Context context) {
        showLoading(context, "加载中...", 0);
    }

    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, 0);
    }

    /**
     * @param iconRes the icon shown above the text (an animation-list runs); 0 for a spinner
     */
    public static void showLoading(final Context context, final String msg, final int iconRes) {
        // The reposted call checks the thread again and finds the main thread, so it goes on past
        // this point.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> showLoading(context, msg, iconRes));
            return;
        }
        // Hiding comes before the context check, so an old box is dismissed even when the new one
        // is skipped for a finishing activity.
        hideLoading();
        if (context == null || (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return;
        }
        // Sizes are given in dp and turned into pixels here; at density 2.0 the padding is 40 px,
        // the minimum width 240 px, the icon 96 px and the corner 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        // ARGB: black with alpha 0xCC.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        View icon;
        if (iconRes == 0) {
            icon = new ProgressBar(context);
        } else {
            ImageView image = new ImageView(context);
            image.setImageResource(iconRes);
            Drawable drawable = image.getDrawable();
            // Only animated drawables, such as an animation-list, are started; a still icon is
            // shown as it is.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
            icon = image;
        }
        int iconSize = (int) (48 * density);
        box.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        box.addView(text, textParams);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            // Clears the window's own background so that only the rounded box is seen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A touch outside leaves the box up; the back key can still close it, which is why
        // hideLoading checks isShowing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDialog = dialog;
    }

    public static void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(LoadingUtil::hideLoading);
            return;
        }
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the activity's window is already gone, and the box with it
            }
            // Cleared even when dismiss threw, so the next call does not try again with a dead
            // dialog.
            mDialog = null;
        }
    }
}
