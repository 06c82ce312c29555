package com.welvavik.samrtlockb.web;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.activitiy.MainCaptureActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.drarito.IdReader.ble.BLEManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shell and the bridge's own jobs, called as the page calls them: the session, the photo,
 * the camera's serial number and the bad input the bridge refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShell.ReloadingWebView.class)
public class WebBridgeTest {
    /**
     * The valid ID number, shared with LockBridgeTest; badInput contrasts it with one the bridge
     * refuses.
     */
    static final String ID_NUMBER = "11010519491231002X";
    private WebShell shell;

    @Before
    public void setUp() {
        TestServer.get();
        shell = new WebShell();
    }

    @After
    public void tearDown() {
        shell.close();
        System.clearProperty("smartlock.camera.picture");
    }

    @Test
    public void thePageLoadsWithTheBridgeAndBackGoesBackInIt() {
        assertEquals(URLConstant.WYF_H5_URL, shell.lastLoadedUrl());
        // the person opens a second page in it
        shadowOf(shell.webView).pushEntryToHistory(URLConstant.WYF_H5_URL);
        shadowOf(shell.webView).pushEntryToHistory(URLConstant.WYF_H5_URL + "#room");

        shell.activity.onBackPressed();
        assertEquals(1, shadowOf(shell.webView).getGoBackInvocations());
        // Back goes back in the page instead of closing the shell.
        assertFalse(shell.activity.isFinishing());
    }

    @Test
    public void setLoginInfoKeepsTheSessionForLaterRequestsAndClearLoginInfoEndsIt() throws Exception {
        User login = TestServer.login("13800000011");
        // The user is removed first, so what getUser returns next can only come from setLoginInfo.
        AppManager.getInstance().deleteUser();
        WyfApiService wyf = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);

        shell.call("setLoginInfo", login.getAccessToken(), login.getMerchantId(), login.getMobile(), 604800L, "张三", ID_NUMBER);
        User user = AppManager.getInstance().getUser();
        assertEquals(login.getAccessToken(), user.getAccessToken());
        assertEquals(ID_NUMBER, user.getIdentityCard());
        assertEquals("13800000011", PreferenceUtil.getSharedPreference(shell.activity, "phoneNum", ""));
        // With the kept session the request passes the token check; user-room -1 does not exist,
        // so the server answers with its not-found description.
        assertEquals("同住人不存在", wyf.getLockAuthorInfo(-1).execute().body().getDescription());

        shell.call("clearLoginInfo");
        assertNull(AppManager.getInstance().getUser());
        // After clearLoginInfo the same request is refused as TOKEN_INVALID.
        assertEquals("TOKEN_INVALID", wyf.getLockAuthorInfo(-1).execute().body().getStatus());
    }

    @Test
    public void takePhotoUploadsTheCameraPictureAndHandsItsAddressToThePage() throws Exception {
        TestServer.login("13800000012");
        shell.call("takePhoto");
        ShadowActivity.IntentForResult camera = shadowOf(shell.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app writes its picture where it was asked to, and reports it taken
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Random pixels (seed 7, so runs match) compress poorly, which lets the size check below
        // show the app compressed the picture.
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                picture.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        try (OutputStream out = shell.activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(shell.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The app hands the address to the page as javascript:fileUpload(...); wrapping the
        // argument in brackets and parsing it as a JSON array unquotes it.
        WebShell.until(() -> shell.lastLoadedUrl().startsWith("javascript:fileUpload("));
        String url = new JSONArray("[" + shell.lastLoadedUrl().replaceAll("^javascript:fileUpload\\((.*)\\)$", "$1") + "]").getString(0);
        assertTrue(url, url.startsWith(URLConstant.SERVER + "files/"));
        URLConnection upload = new URL(url).openConnection();
        try (InputStream in = upload.getInputStream()) {
            assertEquals(640, ImageIO.read(in).getWidth());
        }
        // compressed before the upload
        assertTrue(upload.getContentLength() < jpeg.size());
        assertEquals("文件上传成功 " + url, ShadowToast.getTextOfLatestToast());
    }

    /** A picture of a QR code holding the text, as the camera sees it. */
    public static String qrPicture(String text) throws Exception {
        // 300x300 modules, black where set and white elsewhere, written to a temp PNG removed on
        // exit; callers put its path in smartlock.camera.picture.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qr-code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void scanCameraSNHandsTheScannedSerialNumberToThePage() throws Exception {
        shell.call("scanCameraSN");
        Intent scan = shell.nextStarted();
        assertEquals("camera", scan.getStringExtra("type"));
        // The code's SN field, D12345678901234, is what reaches the page; the next test's D123 is
        // refused.
        System.setProperty("smartlock.camera.picture", qrPicture("{SN:D12345678901234,DT:20200101}"));
        MainCaptureActivity capture = shell.open(scan);

        WebShell.until(capture::isFinishing);
        assertEquals("javascript:scanCameraSNResult(\"D12345678901234\")", shell.lastLoadedUrl());
    }

    @Test
    public void aCodeThatHoldsNoCameraSerialNumberIsRefused() throws Exception {
        shell.call("scanCameraSN");
        System.setProperty("smartlock.camera.picture", qrPicture("{SN:D123,DT:20200101}"));
        MainCaptureActivity capture = shell.open(shell.nextStarted());

        WebShell.until(() -> "摄像头序列号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        // Runs any pending main-thread work, so a late finish or page call would show.
        WebShell.idle();
        assertFalse(capture.isFinishing());
        // The scanner stays open and nothing is sent to the page.
        assertEquals(URLConstant.WYF_H5_URL, shell.lastLoadedUrl());
    }

    @Test
    public void badInputGetsTheBridgesMessageAndNothingIsSent() throws Exception {
        // Bluetooth is on, so each refusal comes from the input checks, not the Bluetooth prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "C8:47:8C:00:00:01";
        // First an empty ID number, then a malformed one.
        shell.call("accredit", mac, "8800000000000001", "101", "1", "1", "张三", "", "");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        shell.call("accredit", mac, "8800000000000001", "101", "1", "1", "张三", "110105194912310021", "");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Empty MAC and SN under accredit mean the room has no lock.
        shell.call("accredit", "", "", "101", "1", "1", "张三", ID_NUMBER, "");
        assertEquals("该房间未绑锁，请绑锁后操作", ShadowToast.getTextOfLatestToast());
        // Empty user-room id.
        shell.call("setOtherUserDnCode", mac, "8800000000000001", "", "张三", ID_NUMBER);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // None of the refused calls started a screen, showed a box or connected.
        assertNull(shell.nextStarted());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(BLEManager.getInstance(shell.activity).isConnect());
    }

    @Test
    public void withBluetoothOffTheLockJobsAskToTurnItOnAndSendNothing() throws Exception {
        String mac = "C8:47:8C:00:00:01";
        shell.call("lockBind", "101", ID_NUMBER);
        shell.call("setOtherUserICCard", mac, "101", "1");
        shell.call("setOtherUserDnCode", mac, "8800000000000001", "1", "张三", ID_NUMBER);
        shell.call("accredit", mac, "8800000000000001", "101", "1", "1", "张三", ID_NUMBER, "");
        // Each of the four jobs only asks to turn Bluetooth on, with request code 1313.
        for (int i = 0; i < 4; i++) {
            ShadowActivity.IntentForResult request = shadowOf(shell.activity).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
            assertEquals(1313, request.requestCode);
        }
        assertNull(shadowOf(shell.activity).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(BLEManager.getInstance(shell.activity).isConnect());

        // the person refuses
        shadowOf(shell.activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("请打开蓝牙", WebShell.text(ShadowDialog.getLatestDialog()));
    }
}
