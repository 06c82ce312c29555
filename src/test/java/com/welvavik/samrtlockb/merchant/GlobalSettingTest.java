/*
 * Exercises the merchant settings screen against the shared TestServer: each test logs in with its
 * own number, builds GlobalSettingActivity and drives its rows, dialogs and toasts. The logout
 * test builds HomeActivity first so it can check that confirming the reset dialog finishes both
 * screens. The update test changes the app version the server publishes and puts it back in a
 * finally block, since every test class shares that server. The mobile-change test reads the SMS
 * the server recorded to get the six-digit code.
 */
package com.welvavik.samrtlockb.merchant;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.BudengActivity;
import com.welvavik.samrtlockb.activitiy.GlobalSettingActivity;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.activitiy.login.LoginActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.welvavik.samrtlockb.lock.LockScreens.click;
import static com.welvavik.samrtlockb.merchant.Screen.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The merchant's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSettingTest {

    /**
     * Obtains the shared TestServer before any test of the class runs.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void logOutAfterConfirmingOpensTheLoginAndClosesHome() throws Exception {
        TestServer.login("13900000501");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
        // The budeng row starts BudengActivity; the settings screen stays open for the reset that
        // follows.
        click(settings, R.id.lin_budeng);
        next(settings, BudengActivity.class);

        click(settings, R.id.lin_reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the login start and the
        // finishing are in place before the checks.
        ShadowLooper.idleMainLooper();
        next(settings, LoginActivity.class);
        // Home was built before settings, so this shows that logging out closes screens other than
        // the one that asked.
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void checkUpdateTellsTheLatestOrOffersTheNewer() throws Exception {
        TestServer.login("13900000502");
        GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
        // The version shown on open is the one the published versions below are compared with:
        // publishing code 37 gives the up-to-date toast, code 38 gives the new-version dialog.
        assertEquals("当前版本:v1.3.7", Screen.text(settings, R.id.tv_update_version));
        try {
            TestServer.get().publishApp(37, "1.3.7", 0, "");
            click(settings, R.id.lin_update_version);
            TestServer.await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

            TestServer.get().publishApp(38, "1.3.8", 0, "修复问题");
            click(settings, R.id.lin_update_version);
            // the "提示" box of the check shows first; the update dialog follows the server's answer
            TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本(v1.3.8)".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            // Restores the published version so later tests in other classes see 1.3.7 again.
            TestServer.get().publishApp(37, "1.3.7", 0, "");
        }
    }

    @Test
    public void aMessageWithAPercentSignIsShownAsItIs() throws Exception {
        TestServer.login("13900000505");
        GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
        // The percent sign must reach the toast as plain text, not be read as a format specifier.
        settings.showMsg("电量低于20%，请及时更换电池");
        assertEquals("电量低于20%，请及时更换电池", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeMobileSendsACodeToTheNewNumberAndChangesIt() throws Exception {
        User user = TestServer.login("13900000503");
        String mobile = "13900000504";
        GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
        click(settings, R.id.lin_modify_mobile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button send = dialog.findViewById(R.id.btn_send_valid_code);
        // With the number field empty the send button is refused locally with the empty-number
        // toast.
        send.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.et_mobile)).setText(mobile);
        send.performClick();
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button stays disabled.
        assertFalse(send.isEnabled());
        ((TextView) dialog.findViewById(R.id.et_valid_code)).setText("123");
        // A three-digit code is refused locally with the six-digits toast before anything is sent.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("验证码长度必须为6位", ShadowToast.getTextOfLatestToast());

        List<String> sms = TestServer.get().sms(mobile);
        ((TextView) dialog.findViewById(R.id.et_valid_code)).setText(sms.get(sms.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        TestServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes on success; the login below then shows that the same merchant now
        // answers to the new number.
        assertFalse(dialog.isShowing());
        // the account answers to its new number
        assertEquals(user.getMerchantId(), TestServer.login(mobile).getMerchantId());
    }
}
