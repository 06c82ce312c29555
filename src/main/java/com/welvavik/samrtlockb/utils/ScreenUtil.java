package com.welvavik.samrtlockb.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Sets the brightness of the activity's window.
     *
     * @param brightness 0 (darkest) to 255 (brightest)
     */
    public static void setLight(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
