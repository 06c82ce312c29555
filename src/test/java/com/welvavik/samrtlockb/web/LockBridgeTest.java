package com.welvavik.samrtlockb.web;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.AuthenticationNFCActivity;
import com.welvavik.samrtlockb.activitiy.MainCaptureActivity;
import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.auth.Person;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import lockdevice.LockDevice;
import lockdevice.Radio;
import server.SmartLockServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge's lock jobs as the page calls them: binding a lock to a room, a co-resident's IC card
 * and ID card, a guest's check-in on the lock and by NFC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShell.ReloadingWebView.class)
public class LockBridgeTest {
    /** a lock of the room's own, in range beside the lock stand-in of the settings */
    static final String MAC = "C8:47:8C:00:08:01";
    static final String SN = "8800000000000801";
    /**
     * Room id, also used as the room's name when added; the bridge receives it as text, as the
     * page sends it.
     */
    static final int ROOM = 8101;
    static final String ID_NUMBER = WebBridgeTest.ID_NUMBER;
    /**
     * A second ID number for the co-resident test, so the card presented there differs from
     * ID_NUMBER.
     */
    static final String OTHER_ID_NUMBER = "110101199003070070";
    /**
     * Created once in roomAndLock and taken out of range in lockOutOfRange, so every test of the
     * class sees the same lock and what it has stored.
     */
    private static LockDevice lock;
    private static SmartLockServer server;
    /**
     * Rebuilt in setUp and closed in tearDown, so no screen or connection outlives a test.
     */
    private WebShell shell;

    @BeforeClass
    public static void roomAndLock() throws Exception {
        server = TestServer.get();
        lock = lockInRange(MAC, SN);
        server.addLock(SN, MAC);
        server.addRoom(ROOM, String.valueOf(ROOM));
    }

    /** A lock stand-in of this identity, in range. */
    private static LockDevice lockInRange(String mac, String sn) {
        System.setProperty("smartlock.lock.mac", mac);
        System.setProperty("smartlock.lock.sn", sn);
        System.setProperty("smartlock.lock.name", "VL-" + sn);
        LockDevice device = new LockDevice();
        System.clearProperty("smartlock.lock.mac");
        System.clearProperty("smartlock.lock.sn");
        System.clearProperty("smartlock.lock.name");
        // Putting the device on Radio makes it findable; whoever adds one must Radio.remove it, as
        // lockOutOfRange and the refusal test do.
        Radio.add(device);
        return device;
    }

    @AfterClass
    public static void lockOutOfRange() {
        Radio.remove(lock);
    }

    @Before
    public void setUp() throws Exception {
        // Lock jobs need Bluetooth on; with it off, the bridge only asks to turn it on (see
        // WebBridgeTest).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Logged in before the shell is built, so the shell starts with this account's session.
        TestServer.login("13800000081");
        shell = new WebShell();
    }

    @After
    public void tearDown() {
        shell.close();
        System.clearProperty("smartlock.idcard");
        System.clearProperty("smartlock.lock.iccard");
        System.clearProperty("smartlock.camera.picture");
    }

    /** Waits for the next screen the app starts. */
    private Intent started() {
        // A one-slot array lets the lambda keep what it polled; nextStarted consumes the intent,
        // so it must be stored on the first non-null poll.
        Intent[] next = new Intent[1];
        WebShell.until(() -> (next[0] = shell.nextStarted()) != null);
        return next[0];
    }

    /** The row of the search list that shows the lock's address, or -1. */
    private static int rowOf(AlertDialog list, String mac) {
        ListView listView = list.getListView();
        // Builds each row's view from the adapter and compares the shown address; -1 tells the
        // caller the scan has not listed the lock yet.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            TextView address = listView.getAdapter().getView(i, null, listView).findViewById(R.id.tv_device_mac);
            if (mac.equals(address.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void lockBindBySearchBindsTheFoundLockToTheRoomOnceTheIdCardMatches() throws Exception {
        // The card on the reader matches the ID number passed to lockBind, which the bind needs to
        // succeed.
        Person.presentCard(ID_NUMBER);
        shell.call("lockBind", String.valueOf(ROOM), ID_NUMBER);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is search and item 1 is scan; the scan test clicks item 1.
        assertArrayEquals(new CharSequence[]{"搜索", "扫码"}, shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(0);
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("搜索中...", shadowOf(found).getTitle().toString());
        // The list fills while the scan runs, so this waits for the row and then looks it up again
        // at click time.
        WebShell.until(() -> rowOf(found, MAC) >= 0);
        shadowOf(found).clickOnItem(rowOf(found, MAC));

        Intent authentication = started();
        assertEquals(AuthenticationActivity.class.getName(), authentication.getComponent().getClassName());
        assertEquals("wyf", authentication.getStringExtra("type"));
        assertEquals(ROOM, authentication.getIntExtra("roomId", -1));
        assertEquals(ID_NUMBER, authentication.getStringExtra("identityCard"));
        // Picking the row made MAC the BLEManager's current device before AuthenticationActivity
        // started.
        assertEquals(MAC, BLEManager.getInstance(shell.activity).getCurDeviceMacAddress());

        // the ID card on the lock's reader is the one the page named
        shell.open(authentication);
        // Opening the screen runs the card check and the bind; success is one page reload plus the
        // box text.
        WebShell.until(() -> shell.reloads() == 1);
        assertTrue(shows("绑定成功"));
    }

    @Test
    public void aLockThatRefusesTheAppIsReportedAndThePageIsFreeAgain() throws Exception {
        String mac = "C8:47:8C:00:08:02";
        LockDevice fresh = lockInRange(mac, "0000000000000000");
        try {
            shell.call("lockBind", String.valueOf(ROOM), ID_NUMBER);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
            WebShell.until(() -> rowOf(found, mac) >= 0);
            shadowOf(found).clickOnItem(rowOf(found, mac));

            // The refusal arrives as a toast after the connection attempt.
            WebShell.until(() -> ShadowToast.showedToast("验证授权失败"));
            // the waiting box ("正在连接到门锁...") is gone
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // No authentication screen was started, so the page can start another job.
            assertNull(shell.nextStarted());
        } finally {
            // Removed even when an assertion fails, so it never appears in other tests' scans.
            Radio.remove(fresh);
        }
    }

    @Test
    public void lockBindByScanConnectsTheScannedLockAndGoesOnToTheIdCardAndReportsARefusedBind() throws Exception {
        Person.presentCard(ID_NUMBER);
        shell.call("lockBind", String.valueOf(ROOM), ID_NUMBER);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent scan = shell.nextStarted();
        assertEquals(MainCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The bind extra marks this scan as part of binding a lock.
        assertTrue(scan.getBooleanExtra("bind", false));
        System.setProperty("smartlock.camera.picture", WebBridgeTest.qrPicture("drarito://0001" + MAC.replace(":", "")));
        MainCaptureActivity capture = shell.open(scan);

        Intent authentication = started();
        assertEquals(AuthenticationActivity.class.getName(), authentication.getComponent().getClassName());
        assertEquals("wyf", authentication.getStringExtra("type"));
        assertEquals(ROOM, authentication.getIntExtra("roomId", -1));
        assertEquals(ID_NUMBER, authentication.getStringExtra("identityCard"));
        // The scanned MAC reaches the screen as serialNo.
        assertEquals(MAC, authentication.getStringExtra("serialNo"));
        assertEquals(MAC, BLEManager.getInstance(shell.activity).getCurDeviceMacAddress());
        // The scanner finishes once it has handed over to the authentication screen.
        assertTrue(capture.isFinishing());

        // the server answers the bind with an HTTP error
        server.failNext("wyf/room/lockbind", 500);
        AuthenticationActivity screen = shell.open(authentication);
        WebShell.until(() -> shows("绑定失败"));
        // After a failed bind the screen finishes itself.
        WebShell.until(screen::isFinishing);
    }

    @Test
    public void setOtherUserICCardWritesTheCardTheLockReadsToTheCoResident() throws Exception {
        WyfApiService wyf = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);
        // Binds directly through the API, skipping the screens, so the room already has its lock;
        // isSuccess confirms the server took it.
        assertTrue(wyf.lockBind(ROOM, SN, "").execute().body().isSuccess());
        // Adds a co-resident and returns the user-room id the bridge call takes as its third
        // argument.
        int userRoomId = server.addUserRoom(ROOM, "李四", "110101199003070075", "13800000082");
        System.setProperty("smartlock.lock.iccard", "04A1B2C3");

        shell.call("setOtherUserICCard", MAC, String.valueOf(ROOM), String.valueOf(userRoomId));
        WebShell.until(() -> shell.reloads() == 1);
        assertTrue(ShadowToast.showedToast("IC卡设置成功"));
        // The lock now reports one IC card.
        assertEquals(1, lockInfo().getICCard());
    }

    /** Whether the app's latest box (LoadingUtil) shows the text. */
    private static boolean shows(String text) {
        // Checks for null first, since no box may have been shown yet.
        return ShadowDialog.getLatestDialog() != null && text.equals(WebShell.text(ShadowDialog.getLatestDialog()));
    }

    /** What the connected lock holds. */
    private LockInfoEntity lockInfo() {
        // The callback may come on another thread, so an AtomicReference carries the result to
        // until; fail is ignored, so a failed read ends in until's 20 s timeout.
        AtomicReference<LockInfoEntity> info = new AtomicReference<>();
        BLEManager.getInstance(shell.activity).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void success(int code, LockInfoEntity lockInfo) {
                info.set(lockInfo);
            }

            @Override
            public void fail(int code, String message) {
            }
        });
        WebShell.until(() -> info.get() != null);
        return info.get();
    }

    @Test
    public void setOtherUserDnCodeChecksTheCoResidentsIdCardAndFaceAndWritesHimToTheLock() throws Exception {
        WyfApiService wyf = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);
        assertTrue(wyf.lockBind(ROOM, SN, "").execute().body().isSuccess());
        int userRoomId = server.addUserRoom(ROOM, "王五", OTHER_ID_NUMBER, "13800000084");
        Person.presentCard(OTHER_ID_NUMBER);
        Person.faceBeforeCamera("same");

        shell.call("setOtherUserDnCode", MAC, SN, String.valueOf(userRoomId), "王五", OTHER_ID_NUMBER);
        Intent authentication = started();
        assertEquals(AuthenticationActivity.class.getName(), authentication.getComponent().getClassName());
        // otherUserVerify with a userRoomId marks the co-resident's check, apart from the wyf bind
        // and the wyfCustomer check-in.
        assertEquals("otherUserVerify", authentication.getStringExtra("type"));
        assertEquals(OTHER_ID_NUMBER, authentication.getStringExtra("identityCard"));
        assertEquals(userRoomId, authentication.getIntExtra("userRoomId", -1));
        // Counted first, because the class's lock keeps ID cards from earlier tests; only the
        // increase by one is checked.
        int idCards = lockInfo().getIDCard();

        shell.open(authentication);
        // The authentication screen starts a next screen, which must be opened too before success
        // shows.
        shell.open(started());
        WebShell.until(() -> shows("认证成功"));
        assertEquals(idCards + 1, lockInfo().getIDCard());
    }

    @Test
    public void accreditChecksTheGuestsIdCardOnTheLockAndHisFaceAndChecksHimIn() throws Exception {
        WyfApiService wyf = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);
        assertTrue(wyf.lockBind(ROOM, SN, "").execute().body().isSuccess());
        // Check-in order 8901 for member 77, from now until one day later (86,400,000 ms).
        server.addCheckin(8901, ROOM, 77L, "张三", ID_NUMBER, System.currentTimeMillis(), System.currentTimeMillis() + 86400000L);
        Person.presentCard(ID_NUMBER);
        Person.faceBeforeCamera("same");

        // Argument order: MAC, SN, room, member id, check-in id, name, ID number, phone, all as
        // text.
        shell.call("accredit", MAC, SN, String.valueOf(ROOM), "77", "8901", "张三", ID_NUMBER, "13800000083");
        Intent authentication = started();
        assertEquals(AuthenticationActivity.class.getName(), authentication.getComponent().getClassName());
        // isAuth 0 for a check-in done on a lock.
        assertCheckin(authentication.getExtras(), MAC, 0);
        int idCards = lockInfo().getIDCard();

        shell.open(authentication);
        shell.open(started());
        WebShell.until(() -> shows("认证成功"));
        // After success the app goes back to the web shell.
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(idCards + 1, lockInfo().getIDCard());
    }

    @Test
    public void accreditNFCAsksForTheGuestsIdCardByNfcAndAuthorisesOnTheServerOnlyWithoutALock() throws Exception {
        shell.call("accreditNFC", MAC, SN, String.valueOf(ROOM), "77", "8901", "张三", ID_NUMBER, "13800000083");
        Intent authentication = started();
        assertEquals(AuthenticationNFCActivity.class.getName(), authentication.getComponent().getClassName());
        assertCheckin(authentication.getExtras(), MAC, 0);

        // With empty MAC and SN the screen gets isAuth 1, server-only authorisation, and no
        // connection to a lock is made.
        shell.call("accreditNFC", "", "", String.valueOf(ROOM), "77", "8901", "张三", ID_NUMBER, "13800000083");
        assertCheckin(started().getExtras(), "", 1);
        assertFalse(BLEManager.getInstance(shell.activity).isConnect());
    }

    /**
     * Checks the extras both check-in paths put on their screen; -1 as the default makes a missing
     * isAuth fail rather than pass as 0 or 1.
     */
    private static void assertCheckin(Bundle extras, String mac, int isAuth) {
        assertEquals("wyfCustomer", extras.getString("type"));
        assertEquals(mac, extras.getString("mac"));
        assertEquals(ROOM, extras.getInt("roomId"));
        assertEquals(77L, extras.getLong("memberId"));
        assertEquals(8901, extras.getInt("orderCheckinId"));
        assertEquals("张三", extras.getString("name"));
        assertEquals(ID_NUMBER, extras.getString("identityCard"));
        assertEquals(isAuth, extras.getInt("isAuth", -1));
    }
}
