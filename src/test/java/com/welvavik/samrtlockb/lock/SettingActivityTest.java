/*
 * Starts SettingActivity for the test's own lock and exercises one row per test. It checks toasts,
 * dialogs, the activities started and, through service or lockApi calls, what the server then
 * holds. failNext makes only the next call to a path answer HTTP 500, so several tests first see
 * the failure path and then repeat the action for success. The dialog helpers rely on alert()
 * returning the latest AlertDialog.
 */
package com.welvavik.samrtlockb.lock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.SetLockerActivity;
import com.welvavik.samrtlockb.activitiy.SettingActivity;
import com.welvavik.samrtlockb.activitiy.SmartLockDetailActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.utils.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock's settings screen (SettingActivity), row by row, against the replacement server and the
 * lock stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set per test by ownLock(); tests that change the lock on the server call lock() instead to
     * get its current record.
     */
    private SmartLock lock;
    private SettingActivity screen;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        lock = ownLock();
        screen = start(SettingActivity.class, extras(lock));
    }

    /**
     * Clicks the positive button of the latest alert, then runs the posted work so the confirmed
     * action has started before the test waits on it.
     */
    private static void confirm() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row, then waits for the lock's dialog to open (after the connection). */
    private View openLockDialog(int row, int inDialog) {
        // Captured before the click, because the lock's dialog appears only after connecting.
        // Comparing against it keeps the wait from accepting an older dialog.
        AlertDialog before = alert();
        click(screen, row);
        // The dialog must also contain the expected view, so an unrelated dialog that appears
        // first is not taken.
        await(() -> alert() != before && alert() != null && alert().isShowing()
                && alert().getWindow().getDecorView().findViewById(inDialog) != null);
        // Callers look up the dialog's fields in the returned decor view.
        return alert().getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    @Test
    public void thePickedFrequencyIsSavedAndShown() throws Exception {
        click(screen, R.id.lin_frequency);
        List<WheelView> wheels = new ArrayList<>();
        collect(screen.findViewById(android.R.id.content), wheels);
        // Wheel index 2 gives frequency 3 and second-wheel index 1 gives mode 20. The label then
        // reads 3周1次 (once every 3 weeks), and the server stores 3 and 20.
        wheels.get(0).setCurrentItem(2);
        wheels.get(1).setCurrentItem(1);
        click(screen, R.id.btnSubmit);
        TextView shown = screen.findViewById(R.id.tv_select);
        await(() -> "3周1次".equals(shown.getText().toString()));
        assertEquals(3, lock().getFrequency());
        assertEquals(20, lock().getFrequencyMode());

        // the lock unbound from the merchant meanwhile: the server's refusal is shown, not the pick
        lockApi.lockUnbind("", "", SN).execute();
        click(screen, R.id.lin_frequency);
        wheels.get(0).setCurrentItem(4);
        click(screen, R.id.btnSubmit);
        await(() -> ShadowToast.showedToast("门锁不存在"));
        assertEquals("3周1次", shown.getText().toString());
    }

    @Test
    public void usersOpensTheLockUsers() {
        click(screen, R.id.lin_setuser);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetLockerActivity.class.getName(), next.getComponent().getClassName());
        // The users screen receives the serial number as a string and the whole lock as a
        // serializable extra.
        assertEquals(SN, next.getStringExtra("serialNo"));
        assertEquals(MAC, ((SmartLock) next.getSerializableExtra("smartlock")).getMac());
    }

    @Test
    public void disableThenEnable() throws Exception {
        TextView stop = screen.findViewById(R.id.tv_stop);
        assertEquals("停用", stop.getText().toString());
        // an HTTP error without a body
        TestServer.get().failNext("lock/manager/changelockstatus", 500);
        click(screen, R.id.lin_stop);
        confirm();
        await(() -> ShadowToast.showedToast("停用失败"));
        assertEquals("停用", stop.getText().toString());

        click(screen, R.id.lin_stop);
        confirm();
        await(() -> ShadowToast.showedToast("停用成功"));
        assertEquals("启用", stop.getText().toString());
        // After disabling, the server's status is 90 and the label offers 启用 (enable). Enabling
        // sets the status back to 10.
        assertEquals(90, lock().getStatus());

        click(screen, R.id.lin_stop);
        confirm();
        await(() -> ShadowToast.showedToast("启用成功"));
        assertEquals("停用", stop.getText().toString());
        assertEquals(10, lock().getStatus());
    }

    @Test
    public void unbindClosesTheLockAndItsSettings() throws Exception {
        // The detail screen is started first, so the test can check that a successful unbind
        // closes it along with the settings screen.
        SmartLockDetailActivity detail = start(SmartLockDetailActivity.class, extras(lock));
        screen = start(SettingActivity.class, extras(lock));
        TestServer.get().failNext("lock/manager/lockUnbind", 500);
        click(screen, R.id.lin_reset);
        confirm();
        // A 500 without a body shows 未知错误 (unknown error). The 1000 passed afterwards shows the
        // screen does not close on failure.
        awaitShown("未知错误");
        pass(1000);
        assertFalse(screen.isFinishing());

        click(screen, R.id.lin_reset);
        confirm();
        awaitShown("解绑成功");
        await(() -> screen.isFinishing() && detail.isFinishing());
        // After unbinding, the server no longer answers the lock's banner request with success.
        assertFalse(service.smartlock_banner(SN).execute().body().isSuccess());
    }

    @Test
    public void firmwareIsCheckedThenANewOneIsFlashed() throws Exception {
        TextView version = screen.findViewById(R.id.tv_firmware);
        TestServer.get().failNext("api/update/getLatestFirmware", 500);
        click(screen, R.id.lin_firmware);
        await(() -> ShadowToast.showedToast("固件获取失败"));
        // A failed lookup leaves the version label as the lock reports it, with no note added.
        assertEquals("固件版本:V3.2.0", version.getText().toString());

        click(screen, R.id.lin_firmware);
        await(() -> ShadowToast.showedToast("当前已经是最新版本"));
        assertEquals("固件版本:V3.2.0 (当前已经是最新版本)", version.getText().toString());

        // A fixed seed gives the same 3000-byte image on every run.
        byte[] image = new byte[3000];
        new java.util.Random(1).nextBytes(image);
        TestServer.get().publishFirmware("1.0.0", "3.3.0", image);
        try {
            click(screen, R.id.lin_firmware);
            await(() -> alert() != null && alert().isShowing());
            // With 3.3.0 published, the label names the new version and a confirm dialog opens.
            // Confirming flashes the image until the progress dialog reaches 100.
            assertEquals("固件版本:V3.2.0 (发现新版本v3.3.0)", version.getText().toString());
            confirm();
            await(() -> ShadowToast.showedToast("更新成功"));
            assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
            assertEquals("固件版本:V3.3.0 (当前已经是最新版本)", version.getText().toString());
        } finally {
            // Runs even if an assertion above fails, publishing 3.2.0 again so that a lock at
            // V3.2.0 is once more reported as current.
            TestServer.get().publishFirmware("1.0.0", "3.2.0", image);
        }
    }

    @Test
    public void withoutAUserLimitTheMerchantUnlocksAtOnce() {
        click(screen, R.id.lin_unlock);
        // With no frequency limit set, the unlock row opens the lock without any check and reports
        // 已开锁 (unlocked).
        awaitShown("已开锁");
    }

    @Test
    public void withAUserLimitUnlockingNeedsTheIdCard() throws Exception {
        // Sets frequency 2 with mode 10 on the server. The screen is restarted with lock() so it
        // reads the changed settings before the unlock click.
        service.smartlock_changeFrequency(SN, 2, 10).execute();
        screen = start(SettingActivity.class, extras(lock()));
        click(screen, R.id.lin_unlock);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The limited unlock starts AuthenticationActivity with FACE_TYPE 2 instead of opening the
        // lock.
        assertEquals(2, next.getIntExtra("FACE_TYPE", 0));

        // the merchant's own card on the lock's reader leads on to his face
        presentIdCard(AppManager.getInstance().getUser().getIdentityCard(), DN);
        // leave() runs in finally even if the wait times out, before the next started activity is
        // read.
        try {
            Robolectric.buildActivity(AuthenticationActivity.class, next).setup();
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } finally {
            leave();
        }
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the card check, the flow continues to FaceAuthActivity and keeps FACE_TYPE 2.
        assertEquals(FaceAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("FACE_TYPE", 0));
    }

    @Test
    public void lockInfoShowsWhatTheLockHolds() {
        View dialog = openLockDialog(R.id.lin_lock_config, R.id.tv_lock_config_info);
        String info = ((TextView) dialog.findViewById(R.id.tv_lock_config_info)).getText().toString();
        // Each field of the lock info ends with a newline, so a match with the trailing newline
        // confirms the whole value.
        assertTrue(info, info.contains("序列号:" + SN + "\n"));
        assertTrue(info, info.contains("MAC地址:" + MAC + "\n"));
        assertTrue(info, info.contains("固件版本:3.2.0\n"));
        assertTrue(info, info.contains("未上传日志数:"));
    }

    @Test
    public void factoryResetClearsTheLockOnBothSides() throws Exception {
        // Writes one member on the lock and the server, so the member count shows whether the
        // reset reached the server.
        lockApi.setIdCodeDN("", "", 1, "110101199003070011", SN, "赵六", 20, "AB02").execute();
        TestServer.get().failNext("lock/manager/lockreset", 500);
        click(screen, R.id.lin_lock_reset);
        confirm();
        // With the reset call failing, the toast reads "clearing fingerprint info failed, please
        // retry" and the server still counts 1 member. The successful reset brings it to 0.
        await(() -> ShadowToast.showedToast("清除指纹信息失败，请重试"));
        assertEquals(1, service.member_search(SN, 0, 10, "").execute().body().getT().getTotal());

        click(screen, R.id.lin_lock_reset);
        confirm();
        await(() -> ShadowToast.showedToast("重置成功"));
        assertEquals(0, service.member_search(SN, 0, 10, "").execute().body().getT().getTotal());
    }

    @Test
    public void theLocksLogsAreUploadedInChunks() throws Exception {
        unlockTimes(12, 500);
        // A page size of 1 is enough, since only the total count is read.
        int before = service.unlockrecord_search(SN, 0, 1, "", "", "", "").execute().body().getT().getTotal();
        click(screen, R.id.lin_upload_logs);
        await(() -> ShadowToast.showedToast("上传完毕.."));
        assertFalse(ShadowToast.showedToast("日志上传失败，退出"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog ends at its maximum, so every chunk was sent.
        assertEquals(progress.getMax(), progress.getProgress());
        int after = service.unlockrecord_search(SN, 0, 1, "", "", "", "").execute().body().getT().getTotal();
        // At least 12 records were added; other unlocks may also be among the logs uploaded.
        assertTrue(after - before >= 12);
    }

    @Test
    public void authorisationsAreSyncedToTheLock() throws Exception {
        // Adds an authorisation on the server before the sync, so there is something to write to
        // the lock.
        lockApi.setIdCodeDN("", "", 1, "110101199003070011", SN, "赵六", 20, "AB03").execute();
        click(screen, R.id.lin_sync_accredit);
        await(() -> ShadowToast.showedToast("授权同步完成"));
    }

    @Test
    public void workModeIsWrittenWithinItsRanges() {
        View dialog = openLockDialog(R.id.lin_lock_nb_work_mode, R.id.et_wakeup_time);
        EditText wakeup = dialog.findViewById(R.id.et_wakeup_time);
        EditText volume = dialog.findViewById(R.id.et_sys_vol);
        wakeup.setText("256");
        // 256 is one over the 1 to 255 hour range for the wakeup interval, and nothing is written.
        click(dialog, R.id.btn_ok);
        assertEquals("唤醒时间间隔必须在1 ~ 255小时", ShadowToast.getTextOfLatestToast());
        wakeup.setText("12");
        volume.setText("16");
        pass(1000);
        // Volume 16 is one over the 0 to 15 range. The 1000 passed between clicks spaces the
        // attempts.
        click(dialog, R.id.btn_ok);
        assertEquals("系统音量必须在0 ~ 15", ShadowToast.getTextOfLatestToast());
        volume.setText("3");
        pass(1000);
        click(dialog, R.id.btn_ok);
        await(() -> ShadowToast.showedToast("配置成功"));

        // Reopening reads the values back from the lock, so seeing 12 and 3 confirms they were
        // written.
        dialog = openLockDialog(R.id.lin_lock_nb_work_mode, R.id.et_wakeup_time);
        assertEquals("12", ((EditText) dialog.findViewById(R.id.et_wakeup_time)).getText().toString());
        assertEquals("3", ((EditText) dialog.findViewById(R.id.et_sys_vol)).getText().toString());
    }

    @Test
    public void theServerAddressAndPortAreCheckedThenWrittenAndSynced() throws Exception {
        View dialog = openLockDialog(R.id.lin_lock_nb_network_mode, R.id.et_network_ip);
        EditText ip = dialog.findViewById(R.id.et_network_ip);
        EditText port = dialog.findViewById(R.id.et_network_port);
        ip.setText("127.0.0.300");
        // 300 is not a valid octet, so the address is rejected before the port is checked.
        click(dialog, R.id.btn_ok);
        assertEquals("IP地址格式错误", ShadowToast.getTextOfLatestToast());
        ip.setText("127.0.0.1");
        port.setText("65536");
        pass(1000);
        click(dialog, R.id.btn_ok);
        // 65536 is one over the highest port, 65535.
        assertEquals("端口号必须在0 ~ 65535", ShadowToast.getTextOfLatestToast());
        port.setText("7000");
        pass(1000);
        click(dialog, R.id.btn_ok);
        await(() -> ShadowToast.showedToast("已同步到服务端"));
        // A valid address and port are written to the lock and synced to the server's lock record.
        assertEquals(7000, lock().getPort());
        assertEquals("127.0.0.1", lock().getServerAddress());
    }
}
