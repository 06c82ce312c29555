/*
 * Starts the app as the home screen would, under Robolectric, with the shared test server running,
 * and follows its first screens. The manifest's LAUNCHER activity shows the version, asks for
 * permissions, and three seconds after they are granted opens WebActivity and finishes. A refusal
 * finishes it with nothing else started. WebActivity hosts SmartRefreshWebFragment, whose WebView
 * loads WYF_H5_URL with a vtJsBridge interface; it then asks for the camera again and closes if
 * refused. Main-looper time is advanced by hand so that the three-second delay is checked at its
 * edge.
 */
package com.welvavik.samrtlockb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.web.fragment.SmartRefreshWebFragment;
import com.welvavik.samrtlockb.lock.LockScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MyApplication and the LAUNCHER activity from the manifest, then the web shell.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granted up front in the first test so the launcher needs no answer; the other tests answer
     * the request instead.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Application app;

    @BeforeClass
    public static void server() {
        // Obtains the shared TestServer before any screen starts.
        TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's LAUNCHER activity the way the home screen does. */
    private Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its start-up
        // work, including any permission request, has run.
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    @Test
    public void withPermissionsTheLauncherOpensTheWebShellAfterThreeSeconds() throws Exception {
        assertTrue(app instanceof MyApplication);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity welcome = launch();
        assertEquals("版本：v1.3.7", ((TextView) welcome.findViewById(R.id.welcome_tv_version)).getText().toString());

        // At 2900 ms nothing has started yet; another 100 ms, 3000 in all, starts WebActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // The fragment is found by the tag it was added under, its class name.
        SmartRefreshWebFragment fragment = (SmartRefreshWebFragment) web.getSupportFragmentManager()
                .findFragmentByTag(SmartRefreshWebFragment.class.getName());
        WebView webView = LockScreens.find(fragment.getView(), WebView.class);
        assertEquals(URLConstant.WYF_H5_URL, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("vtJsBridge"));
    }

    /** The person answers the screen's last permission request, every permission alike. */
    private static void answer(Activity screen, int result) {
        // Every requested permission gets the same result, delivered through
        // onRequestPermissionsResult as the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void refusedPermissionsFinishTheApp() throws Exception {
        Activity welcome = launch();
        // No permissions were granted here, so the launcher asked for them; refusing them all
        // finishes it.
        answer(welcome, PackageManager.PERMISSION_DENIED);
        assertTrue(welcome.isFinishing());

        // the system's permission dialog was the only screen started
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Nothing starts three seconds later either, so the delayed open does not happen after a
        // refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCameraRefusedToTheWebShellClosesIt() throws Exception {
        answer(launch(), PackageManager.PERMISSION_GRANTED);
        // Drops the recorded permission-request intent so that the next started activity is
        // WebActivity.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // WebActivity asks for the camera alone.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(web).getLastRequestedPermission().requestedPermissions));

        answer(web, PackageManager.PERMISSION_DENIED);
        assertTrue(web.isFinishing());
    }
}
