/*
 * Drives LoginActivity against the shared TestServer through its phone and code fields. The first
 * test asks for a code, checks that the send button is disabled and counting down, reads the last
 * SMS the server recorded for the number, logs in, and checks the stored user and the start of
 * HomeActivity. The second test walks the local input checks in order and ends by showing that
 * none of them reached the server or opened another screen.
 */
package com.welvavik.samrtlockb.merchant;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.activitiy.login.LoginActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.utils.AppManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.welvavik.samrtlockb.lock.LockScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The merchant logs in by SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Sets the field's text directly; no key events are sent.
     */
    private static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void theCodeSentByTextLogsInAndOpensHome() throws Exception {
        String mobile = "13900000101";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, mobile);
        click(login, R.id.tv_getcode);
        // Waits because the send goes to the server and its toast comes back later.
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = login.findViewById(R.id.tv_getcode);
        assertFalse(getCode.isEnabled());
        // Advances the main looper clock by two seconds; the button text then reads as 5, one
        // digit and s, such as "58s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(getCode.getText().toString().matches("5\\ds"));

        List<String> sms = TestServer.get().sms(mobile);
        // The regex keeps the first run of six digits in the last SMS.
        type(login, R.id.et_code, sms.get(sms.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1"));
        click(login, R.id.tv_confim);
        // The login screen finishes once the server accepts the code.
        TestServer.await(() -> login.isFinishing());
        // The logged-in user stored in AppManager carries the number typed.
        assertEquals(mobile, AppManager.getInstance().getUser().getMobile());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyOrShortPhoneOrCodeIsRefusedWithItsMessage() {
        String mobile = "13900000102";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty number is refused when asking for a code.
        type(login, R.id.et_phone, "");
        click(login, R.id.tv_getcode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is refused as badly formatted on confirm.
        type(login, R.id.et_phone, "1390000");
        click(login, R.id.tv_confim);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, mobile);
        // With a valid number, an empty code and then a three-digit code are refused in turn.
        type(login, R.id.et_code, "");
        click(login, R.id.tv_confim);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_code, "123");
        click(login, R.id.tv_confim);
        assertEquals("验证码长度必须为6位", ShadowToast.getTextOfLatestToast());
        // No SMS was recorded for the number, so none of the refusals reached the server.
        assertTrue(TestServer.get().sms(mobile).isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
