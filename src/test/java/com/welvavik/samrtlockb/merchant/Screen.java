package com.welvavik.samrtlockb.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.welvavik.samrtlockb.lock.LockScreens;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a person does on a screen and sees there.
 */
class Screen {

    /** Drags a finger slowly over the view from y to y, and lets it settle. */
    static void swipe(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Whether the paged list's refresh header is open (or not laid out yet): a page is on its way. */
    static boolean refreshing(RecyclerView list) {
        View header = list.getLayoutManager().findViewByPosition(0);
        return header == null || header.getLayoutParams().height > 0;
    }

    /** The app's rows of a paged list, without the list's header and footer. */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    /** Once the list has settled, scrolls to its end, drags it up there and shows what came. */
    static void scrollToEnd(RecyclerView list) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        swipe(list, 300, 200);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Taps a label of the date picker (tv_start, tv_end) and turns its wheels (from the year 2000) to
     * the time, yyyy-MM-dd HH:mm.
     */
    static void pick(Activity screen, int label, String time) {
        screen.findViewById(label).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String[] f = time.split("[- :]");
        int[] rows = {Integer.parseInt(f[0]) - 2000, Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]) - 1,
                Integer.parseInt(f[3]), Integer.parseInt(f[4])};
        for (int i = 0; i < rows.length; i++) {
            WheelView wheel = wheels(screen).get(i);
            turn(i, screen, rows[i] - wheel.getCurrentItem());
        }
    }

    /** Drags the picker's wheel (0 years .. 4 minutes) by rows, as a finger does. */
    static void turn(int index, Activity screen, int rows) {
        WheelView wheel = wheels(screen).get(index);
        float y = wheel.getHeight() / 2f;
        float to = y - rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static List<WheelView> wheels(Activity screen) {
        List<WheelView> wheels = new ArrayList<>();
        LockScreens.collect(screen.getWindow().getDecorView(), wheels);
        return wheels;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a text view under view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen the activity started next, which must be of the class. */
    static Intent next(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
