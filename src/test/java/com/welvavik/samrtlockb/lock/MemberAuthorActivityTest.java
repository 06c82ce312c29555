/*
 * Drives MemberAuthorActivity under Robolectric against the TestServer. Each test authorises one
 * member on the test's lock, opens the screen with that lock and the server's copy of the member,
 * and acts on one credential row. It then checks the row's text, the message shown, and the member
 * record fetched back from the server. setUp must call lockAuthorize before open(), because open()
 * reads the member from the server. open() replaces the shared controller and screen fields, so a
 * test that changes server state first calls open() again to show it.
 */
package com.welvavik.samrtlockb.lock;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.MainCaptureActivity;
import com.welvavik.samrtlockb.activitiy.MemberAuthorActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.web.WebBridgeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's credentials on the lock (MemberAuthorActivity): each is read by or written to the lock
 * stand-in and kept by the replacement server, and the rows show "已配置" / "未配置".
 */
@RunWith(RobolectricTestRunner.class)
public class MemberAuthorActivityTest {
    /**
     * Identity number that keys the member everywhere: lockAuthorize, getMemberAuthor(SN, NUMBER)
     * and setICCard. The ID-card test presents this same number on the lock so that its second
     * read matches.
     */
    private static final String NUMBER = "110101199001010064";
    /**
     * Mobile given to lockAuthorize, and the key under which TestServer.sms returns the texts this
     * member received.
     */
    private static final String MEMBER_MOBILE = "13900000104";

    /**
     * Set anew in each setUp by ownLock(); open() puts it into the screen's "smartlock" extra.
     */
    private SmartLock lock;
    /**
     * Kept beside screen so tests can pause and resume the activity, as the scan test does.
     */
    private ActivityController<MemberAuthorActivity> controller;
    private MemberAuthorActivity screen;

    @BeforeClass
    public static void server() {
        // Obtains the shared TestServer once, before any setUp sends requests through lockApi or
        // service.
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        lock = ownLock();
        // Authorises the member with an empty sixteenth argument, the dn that
        // SetLockerActivityTest fills for verified members. The member therefore starts with no ID
        // card written, and the ID-card test writes it.
        lockApi.lockAuthorize("", "", 0, NUMBER, "吴十", MEMBER_MOBILE, SN, "", "", 0, 0, 0, "", "", 20, "", "").execute();
        open();
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    /** Opens the screen as the lock users' page does, with the member as the server has him. */
    private void open() throws Exception {
        // The "ismuiltgroup" key is spelled as the screen reads it. The member extra is the
        // server's current record, so any credentials set before open() show as 已配置.
        Intent intent = new Intent().putExtra("smartlock", lock).putExtra("member", member()).putExtra("ismuiltgroup", false);
        // setup() runs the activity through create, start and resume before the test touches it.
        controller = Robolectric.buildActivity(MemberAuthorActivity.class, intent).setup();
        screen = controller.get();
        // No test's setup configures the temporary-password row, so its 未配置 text marks the screen
        // as having filled its rows from the member.
        await(() -> "未配置".equals(shown(R.id.tv_pwd_temp_right)));
    }

    private static Member member() throws Exception {
        // body() is null on an HTTP error, so this throws rather than return a stale member; every
        // call reflects the server at that moment.
        return service.getMemberAuthor(SN, NUMBER).execute().body().getT();
    }

    /** The last text message the member got. */
    private static String lastSms() {
        List<String> sms = TestServer.get().sms(MEMBER_MOBILE);
        // An empty list yields "", so a later contains(password) assertion fails cleanly instead
        // of throwing an index error.
        return sms.isEmpty() ? "" : sms.get(sms.size() - 1);
    }

    private String shown(int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void awaitRow(int id, String text) {
        await(() -> text.equals(shown(id)));
    }

    /** Long-presses the row and picks the delete in its menu. */
    private void delete(int row, String item) {
        screen.findViewById(row).performLongClick();
        // Runs the posted work so the long-press menu dialog exists before alert() reads it.
        ShadowLooper.idleMainLooper();
        // Checks the first menu entry's label before clicking it, so a menu in a different order
        // fails here instead of deleting another credential.
        assertEquals(item, alert().getListView().getAdapter().getItem(0));
        shadowOf(alert()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
    }

    /** Types into the app's add dialog and saves. */
    private static void save(Dialog dialog, String password, String count) {
        ((EditText) dialog.findViewById(R.id.member_et_pwd)).setText(password);
        // null leaves the use-count field as it is, which the six-digit password flow relies on.
        // The temporary password passes a count.
        if (count != null) {
            ((EditText) dialog.findViewById(R.id.member_et_pwd_use_number)).setText(count);
        }
        // The dialog is reused after a rejected save, because validation failures keep it open, as
        // the password tests show.
        dialog.findViewById(R.id.room_btn_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theConnectionIsShownAndMadeByScanningTheLock() throws Exception {
        // Before any scan the status line shows the contentbluth string, not a connected state.
        assertEquals(screen.getString(R.string.contentbluth), shown(R.id.tv_statememo));
        click(screen, R.id.iv_blstate);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MainCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is started for a result with request code 0 and receives the lock's MAC
        // under "mac".
        assertEquals(0, scan.requestCode);
        assertEquals(MAC, scan.intent.getStringExtra("mac"));

        // the lock's QR code before the camera: the scan screen connects to it, then closes
        System.setProperty("smartlock.camera.picture", WebBridgeTest.qrPicture("drarito://0001" + MAC.replace(":", "")));
        MainCaptureActivity capture = Robolectric.buildActivity(MainCaptureActivity.class, scan.intent).setup().get();
        await(capture::isFinishing);
        // The pause and resume make the screen show the connection the scan screen made. The next
        // assertion expects connect_success only after this.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.connect_success), shown(R.id.tv_statememo));
    }

    @Test
    public void theMembersIdCardIsReadOnTheLockAndWritten() throws Exception {
        // A card whose number differs from NUMBER is rejected with 身份证号码不一致 (ID numbers differ)
        // and writes nothing.
        presentIdCard("110101199001010072", DN);
        click(screen, R.id.lin_member_idcard);
        awaitShown("身份证号码不一致");
        presentIdCard(NUMBER, DN);
        pass(2000);
        click(screen, R.id.lin_member_idcard);
        awaitShown("配置成功");
        awaitRow(R.id.tv_idcard_right, "已配置");
        // After the write, the server's ID code for this member holds the DN the card presented.
        assertTrue(member().getIdCode().contains(DN));
    }

    @Test
    public void anIcCardIsAddedOnceThenDeleted() throws Exception {
        // The property chooses the card id the lock reads on the next read. The same id must then
        // appear in the server's IC code.
        System.setProperty("smartlock.lock.iccard", "04A1B2C3");
        click(screen, R.id.lin_member_ic1);
        awaitShown("配置成功");
        awaitRow(R.id.tv_ic1_right, "已配置");
        assertTrue(member().getIcCode().contains("04A1B2C3"));

        // the lock already holds it
        pass(2000);
        click(screen, R.id.lin_member_ic1);
        awaitShown("IC卡已存在");

        delete(R.id.lin_member_ic1, "删除 IC卡");
        awaitShown("删除成功");
        awaitRow(R.id.tv_ic1_right, "未配置");
        // After deletion the server keeps an empty string, not null, for the member's IC code.
        assertEquals("", member().getIcCode());
    }

    @Test
    public void aDisabledIcCardIsNotDeleted() throws Exception {
        // Writes the card directly through lockApi and disables it on the server. open() then
        // rebuilds the screen from that state, so the row starts at 已配置.
        lockApi.setICCard("", "", 1, NUMBER, SN, "04A1B2C4", 0, 2).execute();
        TestServer.get().disableIcCard(SN, NUMBER);
        open();
        assertEquals("已配置", shown(R.id.tv_ic1_right));
        delete(R.id.lin_member_ic1, "删除 IC卡");
        // The failure message carries the reason on a second line. The card stays on the server,
        // as the next assertion checks.
        awaitShown("删除失败\nIC卡被禁用");
        assertTrue(member().getIcCode().contains("04A1B2C4"));
    }

    @Test
    public void fingerprintsAreRecordedIntoTheirSlotsThenDeleted() throws Exception {
        // Each recording takes the finger named by this property, so two different values give
        // slots 1 and 3 different fingers.
        System.setProperty("smartlock.lock.finger", "吴十左手食指");
        click(screen, R.id.lin_member_fingerprint1);
        awaitShown("录制成功");
        awaitRow(R.id.tv_fingerprint1_right, "已配置");
        pass(2000);
        System.setProperty("smartlock.lock.finger", "吴十右手食指");
        click(screen, R.id.lin_member_fingerprint3);
        awaitShown("录制成功");
        awaitRow(R.id.tv_fingerprint3_right, "已配置");
        // Slot 2 was never clicked and stays unconfigured; slots are independent of recording
        // order.
        assertEquals("未配置", shown(R.id.tv_fingerprint2_right));

        pass(2000);
        delete(R.id.lin_member_fingerprint1, "删除 指纹1");
        awaitShown("删除成功");
        awaitRow(R.id.tv_fingerprint1_right, "未配置");
        assertEquals("已配置", shown(R.id.tv_fingerprint3_right));
        String codes = member().getFingerprintCode();
        // After slot 1 is deleted, the stored code leads with slot 3 and contains no ",1," field,
        // so only slot 1's entry was removed.
        assertTrue(codes, codes.startsWith("3,"));
        assertFalse(codes, codes.contains(",1,"));

        // the server refuses the next delete (an HTTP error without a body): it keeps finger 3
        pass(2000);
        // Only the next call to this path answers 500, so the UI must keep slot 3 and the server's
        // code must equal codes from before.
        TestServer.get().failNext("api/member/smartlock/changeInfo", 500);
        delete(R.id.lin_member_fingerprint3, "删除 指纹3");
        awaitShown("删除失败");
        assertEquals("已配置", shown(R.id.tv_fingerprint3_right));
        assertEquals(codes, member().getFingerprintCode());
    }

    @Test
    public void aPasswordOfSixDigitsIsSetThenDeleted() throws Exception {
        click(screen, R.id.lin_member_pwd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(dialog, "12345", null);
        // A five-digit value gives the toast "must not be empty and must be 6 digits" and leaves
        // the dialog open for the retry below.
        assertEquals("密码不能为空且必须是6位!", ShadowToast.getTextOfLatestToast());
        save(dialog, "123456", null);
        awaitShown("配置成功");
        awaitRow(R.id.tv_pwd_right, "已配置");
        assertFalse(dialog.isShowing());
        // The server keeps the PIN in an encoded form, so the test checks for the encoded string
        // rather than "123456".
        assertTrue(member().getPinCode().contains("313233343536"));
        // A successful set texts the password to MEMBER_MOBILE.
        assertTrue(lastSms().contains("123456"));

        pass(2000);
        delete(R.id.lin_member_pwd, "删除 密码");
        awaitShown("删除成功");
        awaitRow(R.id.tv_pwd_right, "未配置");
        assertEquals("", member().getPinCode());
    }

    @Test
    public void aTemporaryPasswordIsSentThenDeleted() throws Exception {
        click(screen, R.id.lin_member_pwd_temp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(dialog, "654321", "251");
        // 251 is one past the allowed 1 to 250 uses; the toast names that range and nothing is
        // sent.
        assertEquals("使用次数允许在1~250之间!", ShadowToast.getTextOfLatestToast());
        save(dialog, "654321", "5");
        awaitShown("下发成功");
        awaitRow(R.id.tv_pwd_temp_right, "已配置");
        // The encoded PIN for the temporary password also carries the use count entered, here 5.
        assertTrue(member().getPinCode().contains("363534333231050000"));
        assertTrue(lastSms().contains("654321"));

        pass(2000);
        delete(R.id.lin_member_pwd_temp, "删除 密码");
        awaitShown("删除成功");
        awaitRow(R.id.tv_pwd_temp_right, "未配置");
    }

    @Test
    public void anOfflinePasswordIsMadeShownAndTexted() {
        click(screen, R.id.lin_member_pwd_offline);
        // The fourth menu entry is the one whose password, per the description asserted below, may
        // be used any number of times within two hours.
        shadowOf(alert()).clickOnItem(3);
        await(() -> alert() != null && alert().isShowing()
                && alert().getWindow().getDecorView().findViewById(R.id.dialog_tv_random_pwd) != null);
        String password = ((TextView) alert().findViewById(R.id.dialog_tv_random_pwd)).getText().toString();
        assertEquals("该密码在2小时内可不限次数使用", ((TextView) alert().findViewById(R.id.dialog_tv_description)).getText().toString());
        // The generated password is exactly eight digits, and the same value is texted to the
        // member.
        assertTrue(password, password.matches("\\d{8}"));
        assertTrue(lastSms().contains(password));
    }
}
