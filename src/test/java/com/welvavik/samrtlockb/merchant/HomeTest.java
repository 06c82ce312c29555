/*
 * Drives the merchant home screen against the shared TestServer. homeWith25Locks logs in, installs
 * 25 locks whose serials come from the number's last digits and whose door addresses count down,
 * builds HomeActivity and waits for the first page of 20 rows; the other helpers read the row
 * count and the serial and detection text at adapter position 1. The tests page, refresh, search
 * and sort that list, switch the summary panels, open the detail, notice and setting screens, and
 * check the double back press. Two further tests set up their own failures: a changed access token
 * that must lead back to the login, and a Retrofit aimed at a closed port that must show the
 * network toast and close the loading box.
 */
package com.welvavik.samrtlockb.merchant;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.GlobalSettingActivity;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.activitiy.NoticeActivity;
import com.welvavik.samrtlockb.activitiy.SmartLockDetailActivity;
import com.welvavik.samrtlockb.activitiy.login.LoginActivity;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.lock.LockScreens;
import com.welvavik.samrtlockb.utils.AppManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;

import static com.welvavik.samrtlockb.lock.LockScreens.click;
import static com.welvavik.samrtlockb.merchant.Screen.next;
import static com.welvavik.samrtlockb.merchant.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The merchant's lock list; the expired-token dialog that leads to the login; a server out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Obtains the shared TestServer before any test of the class runs.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** The merchant's locks HM0000 10..34, door numbers 90..66. */
    private static HomeActivity homeWith25Locks(String mobile) throws Exception {
        TestServer.login(mobile);
        ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
        // For a number ending in 201 the prefix is "H201", so with "0" and i the serials run
        // H201010 to H201034, distinct from other tests' locks.
        String prefix = "H" + mobile.substring(mobile.length() - 3);
        for (int i = 10; i < 35; i++) {
            // The MAC is also built from the number's last two digits and i, e.g.
            // C8:47:8C:01:20:10, so each lock gets its own.
            TestServer.install(prefix + "0" + i, "C8:47:8C:" + mobile.substring(mobile.length() - 2) + ":20:" + i);
            // Door numbers run 100 - i: i = 10 gives 90 and i = 34 gives 66, so ordering by door
            // number reverses the serial order.
            service.smartlock_changeAddress(prefix + "0" + i, "小区 " + (100 - i)).execute();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first page holds 20 of the 25 locks.
        TestServer.await(() -> rows(home) == 20);
        return home;
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.mRecyclerView);
    }

    private static int rows(HomeActivity home) {
        return Screen.rows(list(home));
    }

    private static String firstSerialNo(HomeActivity home) {
        // Position 1 holds the first lock row; the click on position 2 elsewhere opens the second
        // serial, H202011.
        RecyclerView.ViewHolder row = list(home).findViewHolderForAdapterPosition(1);
        return ((TextView) row.itemView.findViewById(R.id.tv_serialNo)).getText().toString();
    }

    private static String firstDetection(HomeActivity home) {
        RecyclerView.ViewHolder row = list(home).findViewHolderForAdapterPosition(1);
        return ((TextView) row.itemView.findViewById(R.id.tv_nextDetectionTime)).getText().toString();
    }

    @Test
    public void theListPagesRefreshesSearchesAndSorts() throws Exception {
        HomeActivity home = homeWith25Locks("13900000201");
        // the counts come with their own answer (home_banner)
        TestServer.await(() -> "25".equals(text(home, R.id.tv_all)));
        assertEquals("H201010", firstSerialNo(home));

        Screen.scrollToEnd(list(home));
        // The second page brings the remaining 5.
        TestServer.await(() -> rows(home) == 25);
        // a page past the end: no request, the list says so
        Screen.scrollToEnd(list(home));
        // Scrolling past the end sends no request, so the count stays at 25.
        assertEquals(25, rows(home));
        assertTrue(Screen.shows(list(home), "已经全部为你呈现了"));

        // pulled down at the top: the first page again
        list(home).scrollToPosition(0);
        // Lets the main looper run 100 ms of queued work for the scroll to the top before the
        // pull-down gesture.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Drags from y 100 down to y 500, a pull at the top of the list.
        Screen.swipe(list(home), 100, 500);
        assertTrue(Screen.shows(list(home), "正在刷新..."));
        TestServer.await(() -> rows(home) == 20);

        TextView search = home.findViewById(R.id.et_param);
        search.setText("H201033");
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_search_close).getVisibility());
        // The search action on the field sends the query; only one serial matches.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> rows(home) == 1);
        assertEquals("H201033", firstSerialNo(home));
        // Clearing the search reloads the full first page.
        click(home, R.id.iv_search_close);
        TestServer.await(() -> rows(home) == 20);

        // The first tap orders by door number ascending, so H201034 (door 66) comes first; the
        // second tap reverses it and H201010 (door 90) leads again.
        click(home, R.id.tv_order_door_no);
        TestServer.await(() -> "H201034".equals(firstSerialNo(home)));
        // B1 marks the active ordering tab, B12 the inactive ones.
        int light = home.getResources().getColor(R.color.B1);
        assertEquals(light, ((TextView) home.findViewById(R.id.tv_order_door_no)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.B12), ((TextView) home.findViewById(R.id.tv_order_normal)).getCurrentTextColor());
        click(home, R.id.tv_order_door_no);
        TestServer.await(() -> "H201010".equals(firstSerialNo(home)));
        click(home, R.id.tv_order_vol);
        assertEquals(light, ((TextView) home.findViewById(R.id.tv_order_vol)).getCurrentTextColor());
        // only H201034 has a next detection date: it comes first by that order, and no other row shows one
        RetrofitFactory.getINSTANCE().create(ApiService.class).smartlock_changeFrequency("H201034", 5, 10).execute();
        click(home, R.id.tv_order_active_time);
        assertEquals(light, ((TextView) home.findViewById(R.id.tv_order_active_time)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.B12), ((TextView) home.findViewById(R.id.tv_order_vol)).getCurrentTextColor());
        TestServer.await(() -> "H201034".equals(firstSerialNo(home)));
        assertTrue(firstDetection(home).length() > 0);
        // Back to the normal order, H201010 leads and shows no detection date.
        click(home, R.id.tv_order_normal);
        TestServer.await(() -> "H201010".equals(firstSerialNo(home)));
        assertEquals("", firstDetection(home));
    }

    @Test
    public void thePanelsRowsIconsAndBackTwice() throws Exception {
        HomeActivity home = homeWith25Locks("13900000202");
        // Tapping the sum panel hides it and shows the vol panel, whose count must reach all 25
        // locks.
        click(home, R.id.ll_home_sum);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_vol).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_sum).getVisibility());
        TestServer.await(() -> "25".equals(text(home, R.id.tv_vol_sum_4)));
        click(home, R.id.ll_home_vol);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_sum).getVisibility());

        // Position 2 is the second lock, H202011, whose serial goes to the detail screen as the
        // serialNo extra.
        list(home).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("H202011", next(home, SmartLockDetailActivity.class).getStringExtra("serialNo"));
        click(home, R.id.iv_right);
        next(home, NoticeActivity.class);
        click(home, R.id.iv_setting);
        next(home, GlobalSettingActivity.class);

        // The first back press only shows the press-again toast; the second finishes the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        User stale = TestServer.login("13900000203");
        // The user is stored with a changed access token, so the home screen's requests carry it.
        stale.setAccessToken("0000");
        AppManager.getInstance().addUser(stale);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits specifically for an AlertDialog, since the loading box is also a dialog and may be
        // the latest one first.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next(home, LoginActivity.class);
    }

    @Test
    public void aServerOutOfReachAsksToCheckTheNetwork() throws Exception {
        TestServer.login("13900000204");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the app's Retrofit (answers on the main thread), where no server listens
        ApiService unreachable = RetrofitFactory.create("http://127.0.0.1:1/", null).create(ApiService.class);
        // A one-element array lets the anonymous callback set the flag the wait reads.
        boolean[] failed = {false};
        // as the models do: a raw Callback, with the screen's loading box
        Callback callback = new PostCallback<HomeActivity>(home, true) {
            @Override
            public void successCallback(Result_Api t) {
            }

            @Override
            public void failCallback() {
                failed[0] = true;
            }
        };
        assertEquals("加载中...", LockScreens.loadingText());
        unreachable.home_banner().enqueue(callback);
        TestServer.await(() -> failed[0]);
        assertEquals("请检查网络是否正常", ShadowToast.getTextOfLatestToast());
        // After the failure the network toast shows and the loading box has closed.
        assertNull(LockScreens.loadingText());
    }
}
