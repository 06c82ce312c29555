/*
 * Drives the supplementary-registration screen end to end under Robolectric against the shared
 * TestServer. The test seeds a logged-in merchant, an installed lock with an address, and an
 * authorization for one ID number, enables a shadow NFC adapter, then feeds tag intents through
 * the ActivityController and checks the room, name and serial that appear. takePhoto plays the
 * camera app by writing a picture into the URI the activity asked for, and each submit is checked
 * against the server's face comparison and the verify-log upload. The card and face set through
 * Person are left behind by Person.leave after each test.
 */
package com.welvavik.samrtlockb.merchant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.BudengActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.auth.NfcTest;
import com.welvavik.samrtlockb.auth.Person;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static com.welvavik.samrtlockb.merchant.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Supplementary registration of a tenant: his ID card on the phone, his photo, the server's
 * face compare, the verify log.
 */
@RunWith(RobolectricTestRunner.class)
public class BudengTest {

    /**
     * Obtains the shared TestServer once before any test of the class; the tests then reach it
     * through its static helpers.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Runs after each test, after the card and face this test set through Person.
     */
    @After
    public void tearDown() {
        Person.leave();
    }

    @Test
    public void theCardFindsTheRoomAndAMatchingPhotoIsUploaded() throws Exception {
        // The same ID number is authorized on the lock below and presented as the card later,
        // which is how the screen finds the room.
        String number = "110101199303030013";
        String sn = "BD00000000000601";
        TestServer.login("13900000601");
        TestServer.install(sn, "C8:47:8C:00:06:01");
        // This address is what the screen must show as the room once the card is read.
        service.smartlock_changeAddress(sn, "阳光小区 5-502").execute();
        // Ties the ID number to the lock sn. The second card presented near the end has no such
        // authorization, so its lookup fails.
        lockApi.lockAuthorize("", "", 0, number, "张三", "13900000602", sn, "", "", 1, 0, 0, "", "", 20, "", "").execute();

        // NFC must exist, be declared as a system feature and be enabled before the activity is
        // set up, because the activity is built only afterwards.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<BudengActivity> controller = Robolectric.buildActivity(BudengActivity.class).setup();
        BudengActivity budeng = controller.get();
        // Submitting before any card is read is refused locally with the read-card-first toast.
        click(budeng, R.id.btn_submit);
        assertEquals("请先读取身份证", ShadowToast.getTextOfLatestToast());

        // a tag the reader does not take: the reading box goes
        controller.newIntent(NfcTest.tag().setAction(NfcAdapter.ACTION_NDEF_DISCOVERED));
        // A tag arriving with the NDEF_DISCOVERED action is not read as a card: the read-failed
        // toast shows and the next check confirms the loading box has closed.
        await(() -> "读取失败，请重刷！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loadingText());

        // The card is set before the intent, so this tag reads as the authorized number.
        Person.presentCard(number);
        controller.newIntent(NfcTest.tag());
        // Waits because the room comes back from the server; the name and serial are filled in by
        // the same answer.
        await(() -> text(budeng, R.id.tv_doorNo).equals("房间：阳光小区 5-502"));
        assertEquals("姓名：" + Person.NAME, text(budeng, R.id.tv_realName));
        assertEquals("门锁序列号：" + sn, text(budeng, R.id.tv_lock_serial_no));
        // the camera opened and cancelled
        click(budeng, R.id.btn_takePhoto);
        // A cancelled camera result with null data leaves no photo, so the following submit asks
        // for one.
        shadowOf(budeng).receiveResult(shadowOf(budeng).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(budeng, R.id.btn_submit);
        assertEquals("请拍照", ShadowToast.getTextOfLatestToast());

        // a photo of the card's portrait is no live face
        takePhoto(budeng, "portrait");
        // The portrait picture is rejected by the server's face comparison as a photo, not a live
        // face.
        click(budeng, R.id.btn_submit);
        awaitShown("请不要使用照片");
        // The loading box must close before the next photo is taken.
        await(() -> loadingText() == null);

        takePhoto(budeng, "same");
        // Makes only the next verify-log upload answer 500; the form keeps the name, so the same
        // photo can be submitted again.
        TestServer.get().failNext("lock/manager/uploadverifylogs", 500);
        click(budeng, R.id.btn_submit);
        awaitShown("上传失败，请重试");
        assertEquals("姓名：" + Person.NAME, text(budeng, R.id.tv_realName));
        await(() -> loadingText() == null);
        // The retry succeeds and the form is cleared, leaving only the name label.
        click(budeng, R.id.btn_submit);
        awaitShown("上传成功");
        assertEquals("姓名：", text(budeng, R.id.tv_realName));

        // a card of nobody's room
        Person.presentCard("110101199303030021");
        // This number has no authorization, so the lookup gives the system-error toast, and since
        // the earlier room was cleared by the successful upload, submit reports no room
        // information.
        controller.newIntent(NfcTest.tag());
        await(() -> "系统异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        click(budeng, R.id.btn_submit);
        assertEquals("未获取到房间信息", ShadowToast.getTextOfLatestToast());
    }

    /** The camera app takes the photo of what is before it where it was asked to; the screen shows it. */
    private static void takePhoto(BudengActivity budeng, String which) throws Exception {
        // Clicking the button starts the camera for a result; the test answers that request
        // itself.
        click(budeng, R.id.btn_takePhoto);
        ShadowActivity.IntentForResult camera = shadowOf(budeng).getNextStartedActivityForResult();
        // Sets which face is before the camera before the picture is read from the path in the
        // smartlock.camera.picture property.
        Person.faceBeforeCamera(which);
        // Writes into the EXTRA_OUTPUT URI the activity passed, as a real camera app would.
        try (OutputStream out = budeng.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get(System.getProperty("smartlock.camera.picture"))));
        }
        ImageView photo = budeng.findViewById(R.id.iv_photo);
        // Kept so the wait below can tell by identity that a new drawable was set.
        Drawable shown = photo.getDrawable();
        // RESULT_OK with null data: the activity must load the photo from its own output URI.
        shadowOf(budeng).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> photo.getDrawable() != shown);
        // in place of the placeholder
        assertNull(photo.getBackground());
    }
}
