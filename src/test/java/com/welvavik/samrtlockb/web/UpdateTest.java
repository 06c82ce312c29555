/*
 * Tests the version check, which the shell runs on start and the settings' update row runs on
 * request, with publishApp on the server deciding what is found. A forced update gives no way out
 * and finishes the shell. An optional one starts DownloadService with the APK's address. The test
 * runs that service itself against Robolectric's DownloadManager, completes the download by hand
 * and checks the install intent. tearDown publishes version 37 (1.3.7), not forced, again, which
 * the last test treats as current.
 */
package com.welvavik.samrtlockb.web;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.GlobalSettingActivity;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;

import server.SmartLockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check at the web shell's start and when asked in the settings, and the APK's download
 * and install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShell.ReloadingWebView.class)
public class UpdateTest {
    private SmartLockServer server;
    private WebShell shell;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Only some tests build a shell.
        if (shell != null) {
            shell.close();
        }
        server.publishApp(37, "1.3.7", 0, "");
    }

    private AlertDialog offered() {
        // The check answers asynchronously, so wait for its dialog.
        WebShell.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aForcedUpdateCannotBeRefusedAndClosesTheApp() {
        // Version code 38, name 1.3.8, forced flag 1 and the release notes.
        server.publishApp(38, "1.3.8", 1, "修复问题");
        shell = new WebShell();
        AlertDialog dialog = offered();
        assertEquals("发现新版本(v1.3.8)", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("本次为强制更新"));
        // Not cancelable and no negative button shown: updating is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the started service is read.
        WebShell.idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The APK address is the server URL plus download/smartlock-<version name>.apk.
        assertEquals(server.url() + "download/smartlock-1.3.8.apk", download.getDataString());
        // A forced update finishes the shell at once.
        assertTrue(shell.activity.isFinishing());
    }

    @Test
    public void anOptionalUpdateIsDownloadedAndInstalledWhenTheUserAgrees() throws Exception {
        server.publishApp(38, "1.3.8", 0, "修复问题");
        shell = new WebShell();
        AlertDialog dialog = offered();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("确定要更新吗?"));
        // Unlike the forced case, the optional offer shows a negative button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebShell.idle();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // An optional update leaves the shell running.
        assertFalse(shell.activity.isFinishing());

        // DownloadService hands the APK to the system's download manager; here the test downloads it
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services; building it with the same intent and calling
        // startCommand runs it as the system would.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request is enqueued off the main thread, so wait for it.
        WebShell.until(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(download.getData(), shadowOf(request).getUri());
        // ShadowDownloadManager fetches nothing, so the file is copied from the request's URI to
        // its destination before the download is marked done.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath());
        }
        // Marking success lets the app's completion path run, which toasts and starts the
        // installer.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        WebShell.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("下载完成!", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Read access is granted because the APK is handed over as a content URI, checked next.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        // Reading through the content resolver proves the URI leads to the downloaded file; the
        // APK is a zip whose first entry, version.txt, names the version.
        try (ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(apk))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            byte[] text = new byte[64];
            assertEquals("smartlock 1.3.8", new String(text, 0, zip.read(text), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFailedDownloadEndsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent download = new Intent(app, DownloadService.class).setData(Uri.parse(server.url() + "download/smartlock-1.3.8.apk"));
        // get keeps the service so its self-stop can be checked.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        WebShell.until(() -> downloads.getRequestCount() == 1);
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // the service's worker is free again: it stops itself
        WebShell.until(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void leavingTheSettingsBeforeTheAnswerShowsNoDialogOnTheClosedScreen() {
        server.publishApp(38, "1.3.8", 0, "修复问题");
        // setup takes the screen to resumed, so the row can be clicked.
        ActivityController<GlobalSettingActivity> settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup();
        settings.get().findViewById(R.id.lin_update_version).performClick();
        AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
        // The screen is destroyed while the check is still in flight; its progress dialog goes
        // with it.
        settings.pause().stop().destroy();
        assertFalse(checking.isShowing());
        // the answer comes after the screen is gone
        OkHttpClient client = (OkHttpClient) RetrofitFactory.getINSTANCE().callFactory();
        // No running calls means the answer has come back; idle then runs its main-thread
        // callbacks. The latest dialog is still the progress one, so no offer was shown on the
        // gone screen.
        WebShell.until(() -> client.dispatcher().runningCallsCount() == 0);
        WebShell.idle();
        assertEquals(checking, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theCurrentVersionIsReportedOnlyWhenAsked() {
        // The shell is built too, so its start-up check also runs; one toast in all shows that
        // only the asked check reports.
        shell = new WebShell();
        ActivityController<GlobalSettingActivity> settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup();
        settings.get().findViewById(R.id.lin_update_version).performClick();
        WebShell.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        // the only dialog was the check's progress
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        settings.close();
    }
}
