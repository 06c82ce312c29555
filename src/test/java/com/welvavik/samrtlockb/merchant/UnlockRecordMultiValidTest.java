/*
 * Exercises the screen of two-person verified unlock records, opened with only a serial number in
 * its extras for a lock that setUp makes the merchant's own. Data reaches the server as the lock
 * would send it: authorized members, uploaded unlock logs and a verification log. The tests cover
 * date-filtered paging and a verified row's photo dialog, and a reused row that must clear the
 * second person's fields. They also cover the upload and settings buttons, and the upload when the
 * banner request fails until the lock is connected.
 */
package com.welvavik.samrtlockb.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.IdReader.ble.BLEManager;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.SettingActivity;
import com.welvavik.samrtlockb.activitiy.UnlockRecordMultiValidActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static com.welvavik.samrtlockb.merchant.Screen.next;
import static com.welvavik.samrtlockb.merchant.Screen.rows;
import static com.welvavik.samrtlockb.merchant.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A lock's two-person verified unlock records, started with its extras (no screen opens it in
 * this flavour).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockRecordMultiValidTest {
    /**
     * The lock owned for this test; its MAC is compared with what the settings screen receives.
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

    private UnlockRecordMultiValidActivity records() {
        Bundle extras = new Bundle();
        extras.putString("serialNo", SN);
        UnlockRecordMultiValidActivity screen = start(UnlockRecordMultiValidActivity.class, extras);
        // the first page, and the lock (the banner's answer) that the upload and the settings use
        await(() -> !Screen.refreshing(list(screen)) && ReflectionHelpers.getField(screen, "mSmartLock") != null);
        return screen;
    }

    private static RecyclerView list(UnlockRecordMultiValidActivity screen) {
        return screen.findViewById(R.id.mRecyclerView);
    }

    /**
     * On 2021-03-01 the lock's logs of each hour (24) and 王五's at 10:30, whose face was checked at
     * the lock a minute before.
     */
    private static void dayOfLogs() throws Exception {
        // The same card number is used both to authorize 王五 and in his verification log.
        String card = "110101199202021234";
        lockApi.lockAuthorize("", "", 0, card, "王五", "13900001101", SN, "", "", 1, 0, 0, "", "", 20, "", "").execute();
        int user = service.member_search(SN, 0, 10, "王五").execute().body().getT().getRows().get(0).getMemberId();
        // The verification is dated 10:29, one minute before his unlock. Its photo URL points at
        // the test server's files, which later gives the dialog one photo.
        lockApi.uploadVerifyLog("", "", "", SN, "" + user, "2021-03-01 10:29:00", 90, 1, card, "",
                TestServer.get().url() + "files/photo.jpg", "", 10, "").execute();
        StringBuilder logs = new StringBuilder("[");
        // 25 entries: i from 0 to 23 are the hourly logs 00:00 to 23:00 with user serial 800, and
        // i = 24 is 王五 at 10:30. Ids run from 950 to 974, all with lock state 98.
        for (int i = 0; i <= 24; i++) {
            logs.append(i == 0 ? "" : ",").append("{\"unlocklogid\":").append(950 + i).append(",\"userserial\":")
                    .append(i < 24 ? 800 : user).append(",\"unlockmode\":40,\"time\":\"")
                    .append(i < 24 ? String.format("2021-03-01 %02d:00:00", i) : "2021-03-01 10:30:00")
                    .append("\",\"lockstate\":98,\"lockserialno\":\"").append(SN).append("\",\"unlockmodeorder\":0,\"usertype\":20}");
        }
        lockApi.uploadLogs("", logs.append("]").toString()).execute();
    }

    @Test
    public void aDaysRecordsArePagedAndAVerifiedOneShowsItsPhotos() throws Exception {
        dayOfLogs();
        UnlockRecordMultiValidActivity screen = records();
        await(() -> text(screen, R.id.title_name).length() > 0);

        click(screen, R.id.iv_date);
        Screen.pick(screen, R.id.tv_start, "2021-03-01 00:00");
        // The range takes in all of 2021-03-01, so 20 rows show first and 25 after a drag at the
        // end.
        Screen.pick(screen, R.id.tv_end, "2021-03-02 12:00");
        click(screen, R.id.tv_finish);
        await(() -> rows(list(screen)) == 20);
        Screen.scrollToEnd(list(screen));
        await(() -> rows(list(screen)) == 25);
        Screen.scrollToEnd(list(screen));
        assertTrue(Screen.shows(list(screen), "已经全部为你呈现了"));

        // 王五's comes after those of 23:00 .. 11:00
        list(screen).scrollToPosition(14);
        // Scrolling lays the row out later, so the test waits for its view holder.
        await(() -> list(screen).findViewHolderForAdapterPosition(14) != null);
        View row = list(screen).findViewHolderForAdapterPosition(14).itemView;
        assertEquals("王五 2021-03-01 10:30:00", ((TextView) row.findViewById(R.id.tv_nameWithTime)).getText().toString());
        assertEquals("核验成功", ((TextView) row.findViewById(R.id.tv_check_status)).getText().toString());
        // Tapping the row opens a dialog whose list shows the verification photos.
        row.findViewById(R.id.ll_unlock_record_multivalid).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView photos = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_unlock_photo);
        assertEquals(1, photos.getAdapter().getCount());

        // the end again, a month earlier: before the start
        click(screen, R.id.iv_date);
        click(screen, R.id.tv_end);
        // Wheel 1 is the month wheel; one row back turns an end of 2021-03-02 12:00 into
        // 2021-02-02 12:00, before the start of 03-01.
        Screen.turn(1, screen, -1);
        assertEquals("2021-02-02 12:00", text(screen, R.id.tv_end));
        click(screen, R.id.tv_finish);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());

        // reset: no dates are left to filter by
        click(screen, R.id.tv_reset);
        assertEquals("", text(screen, R.id.tv_start));
        click(screen, R.id.tv_finish);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
    }

    /**
     * On 2021-04-01 孙七 and 周八 unlock half a minute apart (one record of two people, not yet
     * verified), and a stranger's unlock fails (state 77); a row shows the one, then the other.
     */
    @Test
    public void aRowShowsNothingLeftOfTheRecordItShowedBefore() throws Exception {
        // The member ids of 孙七 and 周八, in that order, used as the user serials of their logs.
        int[] users = new int[2];
        for (int i = 0; i < 2; i++) {
            String name = i == 0 ? "孙七" : "周八";
            // The card numbers differ in one digit, and the phones are 13712340001 and
            // 13712340002; both share the prefix 1371234 searched for later.
            lockApi.lockAuthorize("", "", 0, "11010119850" + (5 + i) + "051234", name, "1371234000" + (1 + i), SN, "", "", 1, 0, 0, "", "", 20, "", "").execute();
            users[i] = service.member_search(SN, 0, 10, name).execute().body().getT().getRows().get(0).getMemberId();
        }
        String log = "{\"unlocklogid\":%d,\"userserial\":%d,\"unlockmode\":40,\"time\":\"2021-04-01 %s\",\"lockstate\":%d,"
                + "\"lockserialno\":\"" + SN + "\",\"unlockmodeorder\":0,\"usertype\":20}";
        // Three logs: two in state 99 thirty seconds apart, and one with user serial 0 in state
        // 77.
        lockApi.uploadLogs("", "[" + String.format(log, 980, users[0], "10:00:00", 99) + "," + String.format(log, 981, users[1], "10:00:30", 99)
                + "," + String.format(log, 982, 0, "12:00:00", 77) + "]").execute();
        UnlockRecordMultiValidActivity screen = records();
        TextView search = screen.findViewById(R.id.et_param);
        search.setText("1371234");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Expects a single row whose second name text begins with 孙七; both conditions are polled
        // because the list refreshes asynchronously.
        await(() -> rows(list(screen)) == 1 && rowText(screen, R.id.tv_nameWithTime2).startsWith("孙七"));
        assertEquals("暂未核验", rowText(screen, R.id.tv_check_status));

        // Searching 77 puts the failed unlock into the same row, whose check status, second name
        // and second ID card must now be empty or hidden.
        search.setText("77");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rowText(screen, R.id.tv_nameWithTime).startsWith("非法开锁失败"));
        assertEquals("", rowText(screen, R.id.tv_check_status));
        assertEquals("", rowText(screen, R.id.tv_nameWithTime2));
        assertEquals(View.GONE, list(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_idcard2).getVisibility());
    }

    /** A text of the list's first row ("" before it is shown). */
    private static String rowText(UnlockRecordMultiValidActivity screen, int id) {
        // Position 1 is the first row after the header; a null holder means the row is not laid
        // out yet, and the method then returns an empty text.
        RecyclerView.ViewHolder row = list(screen).findViewHolderForAdapterPosition(1);
        return row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theLocksLogsAreUploadedAndTheSettingsOpen() throws Exception {
        // Arguments 2 and 710 go to the shared helper, and the upload must then succeed once and
        // find nothing on the second tap.
        unlockTimes(2, 710);
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        UnlockRecordMultiValidActivity screen = records();
        click(screen, R.id.tv_confim);
        assertEquals("请先连接门锁", ShadowToast.getTextOfLatestToast());
        awaitShown("上传成功");
        click(screen, R.id.tv_confim);
        awaitShown("没有日志");

        click(screen, R.id.iv_right);
        Intent settings = next(screen, SettingActivity.class);
        // The settings screen gets both the serial and the lock with the same MAC as the owned
        // one.
        assertEquals(SN, settings.getStringExtra("serialNo"));
        assertEquals(lock.getMac(), ((SmartLock) settings.getSerializableExtra("smartlock")).getMac());
    }

    @Test
    public void withoutTheLocksBannerItIsNotConnectedButTheConnectedOneUploads() throws Exception {
        unlockTimes(1, 720);
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        // The next banner request answers 500, so the screen holds no lock. It is therefore
        // started directly, since records() would wait forever for mSmartLock.
        TestServer.get().failNext("api/smartlock/banner", 500);
        Bundle extras = new Bundle();
        extras.putString("serialNo", SN);
        UnlockRecordMultiValidActivity screen = start(UnlockRecordMultiValidActivity.class, extras);
        await(() -> !Screen.refreshing(list(screen)));
        click(screen, R.id.tv_confim);
        // With no lock information, the tap shows the failure toast.
        assertEquals("获取锁信息失败", ShadowToast.getTextOfLatestToast());

        // Once the lock is connected, the upload succeeds even though the banner failed.
        connect();
        click(screen, R.id.tv_confim);
        awaitShown("上传成功");
    }
}
