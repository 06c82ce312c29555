/*
 * Enrols the merchant's own IC card and fingerprint by starting ICSettingActivity and
 * FigerprintingActivity with a lock and slot index. It then checks the server's lock record and
 * queries the lock directly. setUp makes the lock the merchant's, records merchantId, and connects
 * before any screen starts. Each test enrols once with a working token, sets the token to
 * "expired" so the second upload fails, and uses heldOnLock to show that the old credential, not
 * the new one, is on the lock.
 */
package com.welvavik.samrtlockb.lock;

import android.app.Activity;
import android.os.Bundle;

import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.welvavik.samrtlockb.activitiy.FigerprintingActivity;
import com.welvavik.samrtlockb.activitiy.ICSettingActivity;
import com.welvavik.samrtlockb.api.TestServer;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.utils.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.welvavik.samrtlockb.lock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The merchant's own IC card (ICSettingActivity) and fingerprints (FigerprintingActivity), started
 * with their extras on a connected lock: written to the lock and the server; when the server refuses,
 * the old one is back on the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantEnrolmentTest {
    /**
     * Read after ownLock() in setUp; stored codes embed it, for example "1,<merchantId>,04C1C2C3".
     */
    private String merchantId;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        ownLock();
        merchantId = AppManager.getInstance().getUser().getMerchantId();
        connect();
    }

    @After
    public void tearDown() throws Exception {
        leave();
    }

    /**
     * Both screens receive the same two extras; the IC-card test passes index 0 and the
     * fingerprint test passes slot 2.
     */
    private static Activity enrol(Class<? extends Activity> screen, SmartLock lock, int fingerprintIndex) {
        Bundle extras = new Bundle();
        extras.putSerializable("smartlock", lock);
        extras.putInt("fingerprint_index", fingerprintIndex);
        return start(screen, extras);
    }

    /**
     * Whether the lock holds what is presented now (type 1 IC card, 2 finger): its read answers
     * 19 then.
     */
    private static boolean heldOnLock(int type) throws Exception {
        // The listener callbacks report back through a queue, so the test thread can block on the
        // lock's answer. A successful query adds 0, and any failure adds its own code.
        LockManager lockManager = connect();
        BlockingQueue<Integer> code = new LinkedBlockingQueue<>();
        lockManager.readICCardFingerprint(type, new ReadICCardFingerprintListener() {
            @Override
            public void success(int i, Object o) {
                lockManager.queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                    @Override
                    public void success(int i, byte[] bytes) {
                        code.add(0);
                    }

                    @Override
                    public void fail(int i, String s) {
                        code.add(i);
                    }
                });
            }

            @Override
            public void fail(int i, String s) {
                code.add(i);
            }
        });
        // If no answer arrives within 15 seconds, poll returns null and unboxing it throws
        // NullPointerException, failing the test.
        int answer = code.poll(15, TimeUnit.SECONDS);
        // The read is stopped whatever its result was. The stop's answer goes into the same queue
        // and is only drained, with a 5 second limit, so it cannot be mistaken for the next call's
        // answer.
        lockManager.stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
            @Override
            public void success(int i, Object o) {
                code.add(0);
            }

            @Override
            public void fail(int i, String s) {
                code.add(i);
            }
        });
        code.poll(5, TimeUnit.SECONDS);
        // Only 19 counts as held; 0 from a successful query and any other failure code both give
        // false.
        return answer == 19;
    }

    @Test
    public void theMerchantsIcCardIsSetAndAFailedUploadRestoresTheOldOne() throws Exception {
        System.setProperty("smartlock.lock.iccard", "04C1C2C3");
        // lock() supplies the server's current record, so the screen starts from what the server
        // holds.
        Activity screen = enrol(ICSettingActivity.class, lock(), 0);
        awaitShown("配置成功");
        await(screen::isFinishing);
        // The stored IC code is type 1, the merchant id and the card, joined by commas.
        assertEquals("1," + merchantId + ",04C1C2C3", lock().getIcCode());

        System.setProperty("smartlock.lock.iccard", "04C1C2C4");
        // The lock is read while the token still works; the expired token then only affects the
        // screen's upload.
        SmartLock lock = lock();
        AppManager.getInstance().getUser().setAccessToken("expired");
        screen = enrol(ICSettingActivity.class, lock, 0);
        awaitShown("上传失败");
        await(screen::isFinishing);
        // The new card 04C1C2C4 is absent after the refused upload, and switching the presented
        // card back to 04C1C2C3 finds it held.
        assertFalse(heldOnLock(1));
        System.setProperty("smartlock.lock.iccard", "04C1C2C3");
        assertTrue(heldOnLock(1));
    }

    @Test
    public void aFingerIsRecordedAndAFailedUploadRestoresTheOldOne() throws Exception {
        System.setProperty("smartlock.lock.finger", "商户左手拇指");
        Activity screen = enrol(FigerprintingActivity.class, lock(), 2);
        awaitShown("录制成功");
        pass(2000);
        // The recording screen closes by itself within the 2000 passed after its success message,
        // so this is checked directly rather than awaited.
        assertTrue(screen.isFinishing());
        String code = lock().getFingerprintCode();
        // The stored code starts with the slot given to enrol, 2, then the merchant id.
        assertTrue(code, code.startsWith("2," + merchantId + ","));

        System.setProperty("smartlock.lock.finger", "商户右手拇指");
        SmartLock lock = lock();
        AppManager.getInstance().getUser().setAccessToken("expired");
        screen = enrol(FigerprintingActivity.class, lock, 2);
        // No message is awaited for the refused fingerprint upload; only the screen closing and
        // the lock's contents are checked.
        await(screen::isFinishing);
        assertFalse(heldOnLock(2));
        System.setProperty("smartlock.lock.finger", "商户左手拇指");
        assertTrue(heldOnLock(2));
    }
}
