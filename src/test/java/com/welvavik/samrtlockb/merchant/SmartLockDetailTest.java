/*
 * Drives one lock's detail screen against the shared test server, using a lock that setUp makes
 * the logged-in merchant's own and tearDown leaves. The tests cover log upload when the lock is
 * not connected and the case with no lock banner. They also cover the header, navigation and
 * address change, and the record list's name search and date filter with its checks. Most tests
 * open the screen through detail(), which waits for the first page and the lock state, so later
 * clicks act on a loaded screen.
 */
package com.welvavik.samrtlockb.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.drarito.IdReader.ble.BLEManager;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.ChangeAdressActivity;
import com.welvavik.samrtlockb.activitiy.SetLockerActivity;
import com.welvavik.samrtlockb.activitiy.SettingActivity;
import com.welvavik.samrtlockb.activitiy.SmartLockDetailActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static com.welvavik.samrtlockb.merchant.Screen.next;
import static com.welvavik.samrtlockb.merchant.Screen.rows;
import static com.welvavik.samrtlockb.merchant.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One lock's detail screen and its address.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLockDetailTest {
    /**
     * Set afresh before each test; its serial goes into the extras and its MAC is compared with
     * what the settings screen receives.
     */
    private SmartLock lock;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        lock = ownLock();
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    private SmartLockDetailActivity detail() {
        // Passes the lock itself as extras. The wait needs both the refresh header closed and a
        // non-empty state text, since either can arrive first.
        SmartLockDetailActivity detail = start(SmartLockDetailActivity.class, extras(lock));
        // the first page, and the lock's state (its banner, which the upload uses)
        await(() -> !Screen.refreshing(list(detail)) && text(detail, R.id.tv_state).length() > 0);
        return detail;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.mRecyclerView);
    }

    private int records() throws Exception {
        // Asks for page 0 with size 1 and all filters empty, so only the total is read, not the
        // rows.
        return service.unlockrecord_search(SN, 0, 1, "", "", "", "").execute().body().getT().getTotal();
    }

    @Test
    public void theLocksLogsAreUploadedThenNoneAreLeft() throws Exception {
        // Arguments 3 and 700 go to the shared helper; the test then expects at least three new
        // records once the upload is done.
        unlockTimes(3, 700);
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        int before = records();
        SmartLockDetailActivity detail = detail();
        click(detail, R.id.tv_confim);
        // With the BLE manager disconnected, the first tap first shows the connect prompt as a
        // toast, and the upload success text follows afterwards.
        assertEquals("请先连接门锁", ShadowToast.getTextOfLatestToast());
        awaitShown("上传成功");
        // Checked as a lower bound rather than an exact difference.
        assertTrue(records() - before >= 3);
        int total = records();
        // The list's first page is capped at 20 rows: 23 records show 20, and 12 show all 12.
        await(() -> rows(list(detail)) == Math.min(20, total));

        // A second tap finds nothing left on the lock to upload.
        click(detail, R.id.tv_confim);
        awaitShown("没有日志");
    }

    /** A lock the server does not give this merchant: its banner is refused, there is no MAC to connect to. */
    @Test
    public void withoutTheLocksBannerItIsNotConnected() {
        Bundle extras = new Bundle();
        extras.putString("serialNo", "8800000000000099");
        // Started directly rather than through detail(), waiting only for the list and not for a
        // state text.
        SmartLockDetailActivity detail = start(SmartLockDetailActivity.class, extras);
        await(() -> !Screen.refreshing(list(detail)));
        click(detail, R.id.tv_confim);
        assertEquals("获取锁信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeaderAndTheAddressUsersAndSettings() throws Exception {
        // Clears the address on the server first so the header and the address row show the unset
        // text.
        service.smartlock_changeAddress(SN, "").execute();
        SmartLockDetailActivity detail = detail();
        // The title is awaited because it is filled only after the server answers.
        await(() -> "未设置小区、门牌号".equals(text(detail, R.id.title_name)));
        assertEquals(SN, text(detail, R.id.tv_serialNo));
        await(() -> "空闲".equals(text(detail, R.id.tv_state)));
        assertEquals("未设置小区、门牌号", text(detail, R.id.tv_address));

        // Both the logo and the use-times row open the locker screen; the settings icon passes the
        // whole lock as a serializable extra.
        click(detail, R.id.iv_logo);
        assertEquals(SN, next(detail, SetLockerActivity.class).getStringExtra("serialNo"));
        click(detail, R.id.ll_useTimes);
        next(detail, SetLockerActivity.class);
        click(detail, R.id.iv_right);
        Intent settings = next(detail, SettingActivity.class);
        assertEquals(lock.getMac(), ((SmartLock) settings.getSerializableExtra("smartlock")).getMac());

        // the address is changed on the server and handed back
        click(detail, R.id.lin_address);
        // The address row starts a screen for a result. The test captures that request and starts
        // ChangeAdressActivity itself with the same extras.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ChangeAdressActivity.class.getName(), request.intent.getComponent().getClassName());
        ChangeAdressActivity change = start(ChangeAdressActivity.class, request.intent.getExtras());
        click(change, R.id.tv_confim);
        // An empty district is refused with a toast before anything is sent.
        assertEquals("请输入小区", ShadowToast.getTextOfLatestToast());
        ((TextView) change.findViewById(R.id.et_district)).setText("幸福小区");
        ((TextView) change.findViewById(R.id.et_door_name)).setText("3-201");
        click(change, R.id.tv_confim);
        // The save goes through the server, so the test waits for the change screen to finish
        // before reading the result code and the stored fields.
        await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("幸福小区", lock().getDistrict());
        assertEquals("3-201", lock().getDoorNo());
        // Hands the change screen's result back to the detail screen, which shows the district and
        // door number joined by a space.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("幸福小区 3-201", text(detail, R.id.tv_address));
    }

    /** The lock's logs from 2020-05-01 12:00, one each half hour (25), and one of 李四's on 2020-06-01, as the lock uploads them. */
    private void oldLogs() throws Exception {
        // Authorizes 李四 on the lock so that the member search finds him; his member id becomes the
        // user serial of the last log.
        lockApi.lockAuthorize("", "", 0, "110101199001011234", "李四", "13900000701", SN, "", "", 1, 0, 0, "", "", 20, "", "").execute();
        int user = service.member_search(SN, 0, 10, "李四").execute().body().getT().getRows().get(0).getMemberId();
        StringBuilder logs = new StringBuilder("[");
        // 26 entries: i from 0 to 24 are the half-hourly logs, and i = 25 is the June one.
        for (int i = 0; i <= 25; i++) {
            // Hour is 12 + i/2 and day is 1 + that hour / 24. For i = 0 this gives 2020-05-01
            // 12:00:00, for i = 23 it gives 2020-05-01 23:30:00, and for i = 24 it gives
            // 2020-05-02 00:00:00. The "0%d" day pattern holds because the day never exceeds 2.
            String time = i < 25 ? String.format("2020-05-0%d %02d:%02d:00", 1 + (12 + i / 2) / 24, (12 + i / 2) % 24, i % 2 * 30)
                    : "2020-06-01 08:00:00";
            // Log ids run from 900 to 925; the first 25 use user serial 800, and the last uses
            // 李四's member id.
            logs.append(i == 0 ? "" : ",").append("{\"unlocklogid\":").append(900 + i).append(",\"userserial\":")
                    .append(i < 25 ? 800 : user).append(",\"unlockmode\":50,\"time\":\"").append(time)
                    .append("\",\"lockstate\":0,\"lockserialno\":\"").append(SN).append("\",\"unlockmodeorder\":0,\"usertype\":20}");
        }
        lockApi.uploadLogs("", logs.append("]").toString()).execute();
    }

    @Test
    public void recordsArePagedSearchedAndChosenByDate() throws Exception {
        oldLogs();
        SmartLockDetailActivity detail = detail();
        TextView search = detail.findViewById(R.id.et_param);
        search.setText("李四");
        // The search runs from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(list(detail)) == 1);
        TextView name = list(detail).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_nameWithTime);
        assertEquals("李四 2020-06-01 08:00:00", name.getText().toString());
        search.setText("");

        click(detail, R.id.iv_date);
        // The range covers all 25 half-hourly logs and leaves out the June one, so the list shows
        // 20 rows, then 25 after a drag at the end.
        Screen.pick(detail, R.id.tv_start, "2020-05-01 12:00");
        Screen.pick(detail, R.id.tv_end, "2020-05-02 12:00");
        click(detail, R.id.tv_finish);
        // A valid finish closes the date panel, so its finish view is no longer found.
        assertNull(detail.findViewById(R.id.tv_finish));
        await(() -> rows(list(detail)) == 20);
        Screen.scrollToEnd(list(detail));
        await(() -> rows(list(detail)) == 25);
        Screen.scrollToEnd(list(detail));
        assertTrue(Screen.shows(list(detail), "已经全部为你呈现了"));

        // the start again, a week later: after the end
        click(detail, R.id.iv_date);
        click(detail, R.id.tv_start);
        // Wheel 2 is the day wheel; seven rows moves the start from 05-01 to 05-08, which is after
        // the end of 05-02.
        Screen.turn(2, detail, 7);
        assertEquals("2020-05-08 12:00", text(detail, R.id.tv_start));
        click(detail, R.id.tv_finish);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // An invalid range keeps the panel open.
        assertTrue(detail.findViewById(R.id.tv_finish).isShown());

        // reset: no dates are left to filter by
        click(detail, R.id.tv_reset);
        // Reset empties the start, so finishing now asks for a start time instead of filtering.
        assertEquals("", text(detail, R.id.tv_start));
        click(detail, R.id.tv_finish);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
    }
}
