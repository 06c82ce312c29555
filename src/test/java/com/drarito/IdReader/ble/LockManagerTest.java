/*
 * Runs lock jobs end to end through the BLEManager singleton and the LockManager it yields,
 * against the lock devices registered in Radio. Every listener puts its result, or its failure
 * message, into one shared queue. answer() waits up to 20 seconds for the next entry, so each
 * helper starts one job and returns what that job produced. The connection made in @Before is kept
 * between tests; a test that connects elsewhere disconnects at its end, so the next setup
 * reconnects to MAC.
 */
package com.drarito.IdReader.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.entity.UnLockLogEntity;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.GetUnLockLogListener;
import com.drarito.IdReader.ble.listener.ReadIDCardListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.listener.WriteDataListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.domain.IdCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lockdevice.Radio;

/**
 * The lock jobs through BLEManager and LockManager against the lock stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {
    /**
     * Setup connects to this address unless the manager is already connected to it.
     */
    private static final String MAC = "C8:47:8C:00:00:01";

    private BLEManager manager;
    private LockManager lock;
    /**
     * Successes add their data and failures their message text, so a failed job shows up as an
     * unequal value or a failed cast that carries the message. Each helper takes its entry before
     * the next job starts.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(10);

    @Before
    public void connect() throws Exception {
        manager = BLEManager.getInstance(RuntimeEnvironment.getApplication());
        // The manager is a singleton that outlives each test, so a connection to any other device
        // is dropped before the tests talk to MAC.
        if (!MAC.equals(manager.getCurDeviceMacAddress())) {
            manager.disconnect();
        }
        // An existing connection to MAC is reused without waiting for a connect.
        if (!manager.isConnect()) {
            manager.connect(MAC, new ConnectListener() {
                @Override
                public void success(int code, LockManager data) {
                    answers.add(data);
                }

                @Override
                public void fail(int code, String message) {
                    answers.add(message);
                }
            });
            // A connect failure queues a String, so this check fails instead of waiting on a later
            // step.
            assertTrue(answer() instanceof LockManager);
        }
        lock = manager.getLockManager();
    }

    @Test
    public void unlockIsLoggedThenTheLogIsCountedAndRead() throws Exception {
        // Earlier runs may have left entries; reading them all first makes the count after this
        // single unlock exactly 1.
        int pending = count();
        if (pending > 0) {
            logs(pending);
        }
        // 77 is the user serial that the resulting log entry must carry.
        lock.unlock(77, new UnLockListener() {
            @Override
            public void success(int code, Object data) {
                answers.add("unlocked");
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        assertEquals("unlocked", answer());
        assertEquals(1, count());
        UnLockLogEntity log = logs(1).get(0);
        assertEquals(77, log.getUserSerial());
        assertEquals(5, log.getUnlockType());
        assertEquals(0, log.getErrorCode());
        assertEquals("8800000000000001", log.getSn());
        // The entry's time is in milliseconds and must lie within one minute of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - log.getTime()) < 60000);
        // Reading the entry removed it from the lock's count.
        assertEquals(0, count());
    }

    @Test
    public void aWriteTellsItsListenerThatTheFrameWasSent() throws Exception {
        // Writes the single CMD_KEEP_ROUSE byte to CLIENT_CHARACTERISTIC_CONFIG; success means the
        // frame was sent, and no lock reply is checked.
        manager.write(AppParams.CLIENT_CHARACTERISTIC_CONFIG, new byte[]{LockManager.CMD_KEEP_ROUSE}, new WriteDataListener() {
            @Override
            public void success(int code, Object data) {
                answers.add("sent");
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        assertEquals("sent", answer());
    }

    @Test
    public void batchWriteLeavesTheRecordsOnTheLockAndRevokesThem() throws Exception {
        // Counts are read before the batch because earlier runs may have left records on the lock.
        LockInfoEntity before = lockInfo();
        List<UserAccreditItem> users = new ArrayList<>();
        // Thirty users with ids 5000 to 5029, each with status 10.
        for (int i = 0; i < 30; i++) {
            users.add(user(5000 + i, 10));
        }
        batchWrite(users, 1700000000000L);
        LockInfoEntity after = lockInfo();
        // Each user adds one to both counts: a key count of 12 before the batch must read 42 after
        // it.
        assertEquals(before.getKey() + 30, after.getKey());
        assertEquals(before.getICCard() + 30, after.getICCard());
        // The lock keeps the accredit time sent with the batch.
        assertEquals(1700000000000L, after.getAccreditTime());

        users.clear();
        for (int i = 0; i < 30; i++) {
            // The same thirty ids again, now with status 20, sent ten minutes (600000 ms) later.
            users.add(user(5000 + i, 20));
        }
        batchWrite(users, 1700000600000L);
        // The key count is back to its value before the first batch, so status 20 removed the
        // thirty records.
        assertEquals(before.getKey(), lockInfo().getKey());
    }

    @Test
    public void readIDCardGivesThePresentedCard() throws Exception {
        // A temporary card file in properties form; the property smartlock.idcard points the card
        // read at it, and finally clears the property and deletes the file so later tests see no
        // card.
        File card = File.createTempFile("idcard", ".properties");
        Files.write(card.toPath(), ("name=张三\ngender=1\nethnic=01\nbirthday=19900101\nnumber=11010119900101001X\n"
                + "dn=" + String.join("", java.util.Collections.nCopies(32, "AB")) + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("smartlock.idcard", card.getPath());
        try {
            lock.readIDCard("1111111111", new ReadIDCardListener() {
                @Override
                public void success(int code, IdCard idCard) {
                    answers.add(idCard);
                }

                @Override
                public void fail(int code, String message) {
                    answers.add(message);
                }
            });
            IdCard idCard = (IdCard) answer();
            assertEquals("张三", idCard.getName());
            // gender=1 comes back as 男 and ethnic=01 as 汉.
            assertEquals("男", idCard.getGender());
            assertEquals("汉", idCard.getEthnic());
            assertEquals("11010119900101001X", idCard.getNumber());
            assertEquals(64, idCard.getDn().length());
        } finally {
            System.clearProperty("smartlock.idcard");
            card.delete();
        }
    }

    @Test
    public void aReplyWithABadCrcEndsInFail() throws Exception {
        // A second peripheral that answers every write at once with a six-byte frame echoing byte
        // 3 of the written value, sent on a random characteristic UUID; the lock manager must
        // reject this reply.
        Radio.Peripheral noisy = new Radio.Peripheral() {
            private Radio.Central central;

            @Override
            public String getName() {
                return "VL-NOISY";
            }

            @Override
            public String getAddress() {
                return "C8:47:8C:00:00:02";
            }

            @Override
            public void connect(Radio.Central central) {
                this.central = central;
            }

            @Override
            public void write(UUID service, UUID character, byte[] value) {
                central.notify(service, UUID.randomUUID(), new byte[]{(byte) 0xAA, 0, 2, value[3], 0, 0x55});
            }

            @Override
            public void disconnect() {
            }
        };
        // Registered so connect can find it by address; finally removes it again.
        Radio.add(noisy);
        try {
            // Drops the connection to MAC; the next setup then sees a different address and
            // reconnects.
            manager.disconnect();
            manager.connect(noisy.getAddress(), new ConnectListener() {
                @Override
                public void success(int code, LockManager data) {
                    // Lock info is asked for only after a successful connect; a connect failure is
                    // prefixed with "connect " so it can never match the expected message.
                    data.getLockInfo(new GetLockInfoListener() {
                        @Override
                        public void success(int code, LockInfoEntity data) {
                            answers.add(data);
                        }

                        @Override
                        public void fail(int code, String message) {
                            answers.add(message);
                        }
                    });
                }

                @Override
                public void fail(int code, String message) {
                    answers.add("connect " + message);
                }
            });
            // The lock info job must end in fail with 门锁无响应 rather than deliver data.
            assertEquals("门锁无响应", answer());
        } finally {
            manager.disconnect();
            Radio.remove(noisy);
        }
    }

    /**
     * Builds one user with PIN 123456 and IC code 0A0B0C0D, each written as "1,<id>,<code>", with
     * a fixed use window. The status chooses what the batch does with the record: 10 adds it and
     * 20 removes it, as the batch test shows.
     */
    private UserAccreditItem user(int userId, int status) {
        UserAccreditItem item = new UserAccreditItem();
        item.setUserId(userId);
        item.setStatus(status);
        item.setIsPinCode(10);
        item.setPinCode("1," + userId + ",123456");
        item.setIsIcCode(10);
        item.setIcCode("1," + userId + ",0A0B0C0D");
        item.setUseStartTime(1600000000000L);
        item.setUseEndTime(1900000000000L);
        return item;
    }

    private void batchWrite(List<UserAccreditItem> users, long accreditTime) throws Exception {
        // Waits until the lock confirms the whole batch; any failure message fails the equality
        // below.
        lock.batchWriteAuthInfo(users, accreditTime, System.currentTimeMillis(), 0, new WriteAuthInfoListener() {
            @Override
            public void success(int code, Object data) {
                answers.add("written");
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        assertEquals("written", answer());
    }

    private LockInfoEntity lockInfo() throws Exception {
        lock.getLockInfo(new GetLockInfoListener() {
            @Override
            public void success(int code, LockInfoEntity data) {
                answers.add(data);
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        return (LockInfoEntity) answer();
    }

    private int count() throws Exception {
        // With 1, getUnlockLog reports the number of stored entries through success(int, int);
        // logs() uses 2, 0 and a count to get the entries themselves.
        lock.getUnlockLog(1, new GetUnLockLogListener() {
            @Override
            public void success(int code, int count) {
                answers.add(count);
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        return (Integer) answer();
    }

    @SuppressWarnings("unchecked")
    private List<UnLockLogEntity> logs(int count) throws Exception {
        lock.getUnlockLog(2, 0, count, new GetUnLockLogListener() {
            @Override
            public void success(int code, List<UnLockLogEntity> logs) {
                answers.add(logs);
            }

            @Override
            public void fail(int code, String message) {
                answers.add(message);
            }
        });
        return (List<UnLockLogEntity>) answer();
    }

    private Object answer() throws InterruptedException {
        // Gives null when no entry arrives within 20 seconds, so a job that never calls back fails
        // with "no answer" instead of blocking the run.
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }
}
