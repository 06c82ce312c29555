/*
 * Walks a merchant through binding a lock fresh from the factory. Bluetooth is switched on with no
 * device connected, and an account with an ID number and the lock's serial and MAC are put on the
 * test server. The home screen's title button then opens the scanner. A QR picture holding the MAC
 * is fed to the camera, and the ID card and a matching face follow in that order. The test then
 * checks the detail screen, the server's bind state, the stored MAC and the firmware version.
 * After each run, tearDown clears the person's state and leaves the lock screens.
 */
package com.welvavik.samrtlockb.merchant;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.drarito.IdReader.ble.BLEManager;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.AuthenticationActivity;
import com.welvavik.samrtlockb.activitiy.FaceAuthActivity;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.activitiy.MainCaptureActivity;
import com.welvavik.samrtlockb.activitiy.SmartLockDetailActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.auth.Person;
import com.welvavik.samrtlockb.web.WebBridgeTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The merchant scans a new lock's QR code on the home screen and binds it with his ID card and
 * face.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @After
    public void tearDown() throws Exception {
        Person.leave();
        leave();
    }

    @Test
    public void aScannedLockIsBoundAfterTheIdCardAndTheFace() throws Exception {
        String number = "110101198505050017";
        // The adapter is enabled but the BLE manager is disconnected, so the bind begins with no
        // lock connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        Person.allowCamera();
        TestServer.get().addAccount("13900000301", "张三", number);
        TestServer.login("13900000301");
        // the lock as it leaves the factory
        TestServer.get().addLock(SN, MAC);
        HomeActivity home = start(HomeActivity.class, null);

        click(home, R.id.title_back);
        // The camera picture property is set to a QR code of the fixed prefix followed by the MAC
        // with its colons removed, for example AA:BB becomes AABB, before the scanner starts.
        System.setProperty("smartlock.camera.picture", WebBridgeTest.qrPicture("drarito://0001" + MAC.replace(":", "")));
        MainCaptureActivity scan = Person.next(MainCaptureActivity.class);
        // The home screen must open the scanner in bind mode; without the extra the scan would not
        // lead to binding.
        assertTrue(scan.getIntent().getBooleanExtra("bind", false));
        // Waits until the scanner has started the next screen; only then is it expected to be
        // finishing itself.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(scan.isFinishing());

        Person.presentCard(number);
        Person.next(AuthenticationActivity.class);
        Person.faceBeforeCamera("same");
        Person.next(FaceAuthActivity.class);
        // Advances the main looper by four seconds of simulated time so that delayed steps after
        // the face check run before the success text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        awaitShown("绑定成功");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SmartLockDetailActivity detail = Person.next(SmartLockDetailActivity.class);
        assertEquals(SN, detail.getIntent().getStringExtra("serialNo"));
        assertEquals("门锁已绑定", service.check_bind(SN).execute().body().getDescription());
        assertEquals(MAC, lock().getMac());
        // the lock's versions reached the server (lockUpdate)
        await(() -> {
            try {
                return lock().getFirewareVersion() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
