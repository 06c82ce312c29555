package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Immersive status bar: the screen is laid out under a transparent status bar, and a screen's
 * title bar is made taller by the status bar's height so that its content stays below it.
 */
public class StatusBarUtil {

    /**
     * The ids of the title bars already made taller, per activity (weakly held: a screen that
     * never calls destoryStatusBar is still let go).
     */
    private static final Map<Activity, Set<Integer>> paddedTitleBars = new WeakHashMap<>();

    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * @param titleBar the view at the top of the screen (a Toolbar, or a TextView)
     * @param darkFont true for dark status bar icons, on a light title bar
     */
    public static void initStatusBar(Activity activity, View titleBar, boolean darkFont) {
        initStatusBar(activity);
        if (darkFont && Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // the padding is added once per title bar, however often a screen calls this
        if (titleBar == null) {
            return;
        }
        Set<Integer> padded = paddedTitleBars.get(activity);
        if (padded == null) {
            padded = new HashSet<>();
            paddedTitleBars.put(activity, padded);
        }
        if (!padded.add(titleBar.getId())) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            titleBar.setLayoutParams(lp);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    /**
     * Forgets the activity's title bars: it is being destroyed.
     */
    public static void destoryStatusBar(Activity activity) {
        paddedTitleBars.remove(activity);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
