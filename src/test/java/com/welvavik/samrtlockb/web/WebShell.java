package com.welvavik.samrtlockb.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.utils.CameraUtil;
import com.welvavik.samrtlockb.web.fragment.SmartRefreshWebFragment;
import com.welvavik.samrtlockb.lock.LockScreens;
import com.drarito.IdReader.ble.BLEManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web shell as the app opens it (WebActivity with its SmartRefreshWebFragment), and its page:
 * the page calls the bridge registered as "vtJsBridge" on the WebView's JavaBridge thread.
 */
class WebShell {
    /** Robolectric's WebView does not load pages; this one counts the reloads the app asks for. */
    @Implements(WebView.class)
    public static class ReloadingWebView extends ShadowWebView {
        int reloads;

        @Implementation
        protected void reload() {
            reloads++;
        }
    }

    final WebActivity activity;
    final WebView webView;
    private final Object bridge;
    private final HandlerThread javaBridge = new HandlerThread("JavaBridge");
    private final List<ActivityController<?>> screens = new ArrayList<>();

    WebShell() {
        sameProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<WebActivity> shell = Robolectric.buildActivity(WebActivity.class).setup();
        activity = shell.get();
        screens.add(shell);
        SmartRefreshWebFragment fragment = (SmartRefreshWebFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SmartRefreshWebFragment.class.getName());
        webView = LockScreens.find(fragment.getView(), WebView.class);
        bridge = shadowOf(webView).getJavascriptInterface("vtJsBridge");
        javaBridge.start();
    }

    /**
     * A test starts a new Application in the same process, with new folders; what the app keeps in
     * statics from its first start (the photo folder, the FileProvider's roots, the local broadcasts
     * with their Application) is made to match again, as in one run of the app.
     */
    private static void sameProcess() {
        ShadowEnvironment.setExternalStorageDirectory(CameraUtil.PHOTO_DIR.getParentFile().getParentFile().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page calls window.vtJsBridge.method(args); it returns when the method has returned. */
    void call(String method, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
                new Handler(javaBridge.getLooper()).post(call);
                try {
                    call.get(10, TimeUnit.SECONDS);
                } catch (ExecutionException e) {
                    throw (Exception) ((InvocationTargetException) e.getCause()).getCause();
                }
                idle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    int reloads() {
        return ((ReloadingWebView) Shadow.extract(webView)).reloads;
    }

    String lastLoadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The next screen the app started (the system's permission screen left out), or null. */
    Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getPackage() != null && intent.getPackage().contains("permissioncontroller"));
        return intent;
    }

    /** The texts a dialog shows, joined by "|" (LoadingUtil's box shows one). */
    static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.length() == 0 ? "" : text.substring(1);
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            text.append('|').append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and timers run (the main looper's clock moves on) until done holds. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen the intent names, as the system does. */
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, opened);
        return opened.get();
    }

    /** Closes every screen, the shell last, and the lock's connection. */
    void close() {
        if (BLEManager.getInstance(activity).isConnect()) {
            BLEManager.getInstance(activity).disconnect();
        }
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        javaBridge.quitSafely();
        idle();
    }
}
