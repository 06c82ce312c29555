// Stand-in for the smart lock (a device); see the class comment.
package lockdevice;

import com.drarito.IdReader.ble.batch.LockAuthInfoBatchEntity;
import com.drarito.IdReader.ble.batch.LockAuthInfoEntity;
import com.drarito.IdReader.ble.batch.LockAuthItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stand-in for the smart lock (a device, not rebuilt). It advertises under a name starting "VL",
 * takes the frames LockManager sends (AA, length high/low, payload, CRC-8 over length and payload)
 * on its write characteristic and answers each command with "code, status, data" on its notify
 * characteristic, in 244-byte notifications. A frame with a bad CRC is dropped unanswered. It keeps
 * its own state: serial number, key, clock, server and configuration, the authorisations written to
 * it, its unlock log, enrolled fingers and a flashed firmware image.
 * <p>
 * Its identity comes from the system properties smartlock.lock.name, .mac, .sn, .hardware,
 * .firmware and .boot; what a person holds to it from smartlock.lock.iccard (the IC card's number,
 * hex), smartlock.lock.finger (any name of the finger on the sensor) and smartlock.idcard (the ID
 * card file), each read when the lock looks for it.
 */
public class LockDevice implements Radio.Peripheral {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final int OK = 0, PARAM_ERROR = 1, UNAUTHORIZED = 2, NOT_INITIALIZED = 3, TIMEOUT = 4,
            CANCELLED = 5, CHECK_FAILED = 6, UNSUPPORTED = 7, HELD = 19, PROGRESS = 0x7F;
    private static final long WAIT_MILLIS = 10000;

    private final ScheduledExecutorService mMcu = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LockDevice");
        thread.setDaemon(true);
        return thread;
    });
    private final String mName = System.getProperty("smartlock.lock.name", "VL-8800000000000001");
    private final String mMac = System.getProperty("smartlock.lock.mac", "C8:47:8C:00:00:01");
    private byte[] mSn = hex(System.getProperty("smartlock.lock.sn", "8800000000000001"));
    private final byte[] mHardVer = version(System.getProperty("smartlock.lock.hardware", "1.0.0"));
    private final byte[] mSoftVer = version(System.getProperty("smartlock.lock.firmware", "3.2.0"));
    private final byte[] mBootVer = version(System.getProperty("smartlock.lock.boot", "1.0.0"));
    private byte[] mKey = new byte[12];
    private long mClockOffset, mAccreditTime, mSetupDate;
    private byte[] mServerAddr = new byte[30];
    private int mPort, mServerType, mWorkMode, mNbMode, mWakeupTime = 24, mSysVol = 8, mTamper = 1;
    private final Map<Integer, LockAuthInfoEntity> mUsers = new LinkedHashMap<>();
    private final List<byte[]> mLogs = new ArrayList<>();
    private int mUploaded;
    private final Map<String, Integer> mFingers = new HashMap<>();
    private int mReading;
    private byte[] mFlash, mFirmware;
    private ScheduledFuture<?> mWaiting;
    private byte mWaitingCode;
    private Radio.Central mCentral;
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAddress() {
        return mMac;
    }

    @Override
    public void connect(Radio.Central central) {
        mMcu.execute(() -> {
            mCentral = central;
            mFrame.reset();
        });
    }

    @Override
    public void disconnect() {
        mMcu.execute(() -> {
            mCentral = null;
            cancelWaiting();
            mReading = 0;
        });
    }

    @Override
    public void write(UUID service, UUID character, byte[] value) {
        if (SERVICE.equals(service) && WRITE.equals(character)) {
            mMcu.execute(() -> receive(value));
        }
    }

    private void receive(byte[] value) {
        if (mFrame.size() == 0 && (value.length == 0 || value[0] != (byte) 0xAA)) {
            return;
        }
        mFrame.write(value, 0, value.length);
        byte[] frame = mFrame.toByteArray();
        if (frame.length < 3) {
            return;
        }
        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (frame.length < length + 4) {
            return;
        }
        mFrame.reset();
        if (crc(frame, 1, length + 2) == frame[length + 3]) {
            try {
                handle(Arrays.copyOfRange(frame, 3, 3 + length));
            } catch (RuntimeException e) {
                reply(frame[3], PARAM_ERROR);
            }
        }
    }

    private void handle(byte[] payload) {
        byte code = payload[0];
        ByteBuffer in = ByteBuffer.wrap(payload, 1, payload.length - 1);
        switch (code) {
            case 0x01:
                reply(code, OK, lockInfo());
                break;
            case 0x02:
                log(in.getInt(), 5, 0, 0);
                reply(code, OK);
                break;
            case 0x03:
                in.get();
                byte[] key = rest(in);
                reply(code, Arrays.equals(mSn, new byte[8]) ? NOT_INITIALIZED
                        : key.length > 0 && !Arrays.equals(key, mKey) ? UNAUTHORIZED : OK, mSn);
                break;
            case 0x04:
                mSn = bytes(in, 8);
                mKey = bytes(in, 12);
                mSetupDate = in.getInt() & 0xFFFFFFFFL;
                mClockOffset = mSetupDate - System.currentTimeMillis() / 1000;
                mServerAddr = bytes(in, 30);
                mPort = in.getShort() & 0xFFFF;
                mServerType = in.hasRemaining() ? in.get() : 0;
                mUsers.clear();
                mLogs.clear();
                mUploaded = 0;
                mAccreditTime = 0;
                reply(code, OK);
                break;
            case 0x05:
                reply(code, OK);
                break;
            case 0x10:
                mClockOffset = (in.getInt() & 0xFFFFFFFFL) - System.currentTimeMillis() / 1000;
                reply(code, OK);
                break;
            case 0x11:
                unlockLog(code, in.get(), in.getShort() & 0xFFFF, in.getShort() & 0xFFFF);
                break;
            case 0x17:
                mFlash = new byte[in.getInt()];
                reply(code, OK);
                break;
            case 0x18:
                int offset = in.getInt();
                byte[] part = rest(in);
                System.arraycopy(part, 0, mFlash, offset, part.length);
                reply(code, OK);
                break;
            case 0x19:
                byte[] sn = bytes(in, 8);
                int sum = 0;
                for (byte b : mFlash) {
                    sum += b & 0xFF;
                }
                int status = !Arrays.equals(sn, mSn) ? UNAUTHORIZED : sum != in.getInt() ? CHECK_FAILED : OK;
                if (status == OK) {
                    mFirmware = mFlash;
                }
                mFlash = null;
                reply(code, status);
                break;
            case 0x1A:
                writeAuth(in);
                reply(code, OK);
                break;
            case 0x1B:
                removeAuth(in.get(), in.get(), in.getInt());
                reply(code, OK);
                break;
            case 0x1E:
                LockAuthInfoBatchEntity batch = new LockAuthInfoBatchEntity(false);
                batch.setSupportMultiValid(true);
                if (batch.initWithBytes(payload) == 0) {
                    reply(code, PARAM_ERROR);
                    break;
                }
                for (LockAuthInfoEntity user : batch.getList()) {
                    if (user.getGrantType() == 0) {
                        mUsers.remove(user.getUserID());
                    } else {
                        mUsers.put(user.getUserID(), user);
                    }
                }
                if (batch.getRemainPackageCount() == 0) {
                    mAccreditTime = batch.getTimestamp();
                    mClockOffset = batch.getCurrentTime() - System.currentTimeMillis() / 1000;
                }
                reply(code, OK);
                break;
            case 0x20:
                mReading = in.get();
                reply(code, mReading == 1 || mReading == 2 ? OK : PARAM_ERROR);
                break;
            case 0x21:
                if (mReading == 0) {
                    reply(code, PARAM_ERROR);
                } else {
                    await(code, mReading == 1 ? LockDevice::presentedIcCard : this::presentedFinger);
                }
                break;
            case 0x22:
            case 0x31:
                cancelWaiting();
                mReading = 0;
                reply(code, OK);
                break;
            case 0x23:
                mServerAddr = bytes(in, 30);
                mPort = in.getShort() & 0xFFFF;
                mServerType = in.get();
                reply(code, OK);
                break;
            case 0x25:
                mWorkMode = in.get();
                mNbMode = in.get();
                mWakeupTime = in.get() & 0xFF;
                mSysVol = in.get();
                mTamper = in.get();
                reply(code, OK);
                break;
            case 0x30:
                reply(code, PROGRESS, new byte[]{10});
                await(code, () -> {
                    byte[] card = presentedIdCard();
                    if (card != null) {
                        reply(code, PROGRESS, new byte[]{60});
                    }
                    return card;
                });
                break;
            default:
                reply(code, UNSUPPORTED);
        }
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + mClockOffset;
    }

    private byte[] lockInfo() {
        int[] counts = new int[5];
        for (LockAuthInfoEntity user : mUsers.values()) {
            for (LockAuthItemInfo item : user.getItems()) {
                if (item.getOpenMode() >= 1 && item.getOpenMode() <= 4) {
                    counts[item.getOpenMode()]++;
                }
            }
        }
        ByteBuffer out = ByteBuffer.allocate(157);
        out.put(mSn).put(mHardVer).put(mSoftVer).put(mBootVer);
        out.putInt((int) mAccreditTime).putInt((int) mSetupDate).put(mServerAddr).putShort((short) mPort).put((byte) mServerType);
        out.put(hex(mMac.replace(":", "")));
        out.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        out.putShort((short) counts[2]).putShort((short) counts[4]).putShort((short) counts[1]).putShort((short) counts[3]);
        // battery full; no NB module, so no signal and empty IMEI, ICCID, IMSI and NB version
        out.put((byte) 100).put((byte) 0).put((byte) mWorkMode).put((byte) mNbMode).put((byte) mWakeupTime)
                .put((byte) mSysVol).put((byte) mTamper);
        return out.array();
    }

    private void log(int user, int type, int order, int error) {
        mLogs.add(ByteBuffer.allocate(15).putInt(mLogs.size() + 1).putInt(user).put((byte) type).put((byte) order)
                .putInt((int) now()).put((byte) error).array());
    }

    private void unlockLog(byte code, int mode, int start, int count) {
        if (mode == 1) {
            reply(code, OK, ByteBuffer.allocate(2).putShort((short) (mLogs.size() - mUploaded)).array());
            return;
        }
        int from = Math.min(mUploaded + start, mLogs.size());
        int number = Math.min(count, mLogs.size() - from);
        ByteBuffer out = ByteBuffer.allocate(10 + number * 15).put(mSn).putShort((short) number);
        for (int i = from; i < from + number; i++) {
            out.put(mLogs.get(i));
        }
        mUploaded = Math.max(mUploaded, from + number);
        reply(code, OK, out.array());
    }

    private void writeAuth(ByteBuffer in) {
        int mode = in.get(), order = in.get(), userId = in.getInt();
        LockAuthInfoEntity user = mUsers.get(userId);
        if (user == null) {
            user = new LockAuthInfoEntity();
            user.setUserID(userId);
            user.setItems(new ArrayList<>());
            mUsers.put(userId, user);
        }
        user.setBeginTime(in.getInt() & 0xFFFFFFFFL);
        user.setEndTime(in.getInt() & 0xFFFFFFFFL);
        user.setNextVerifyTime(in.getInt() & 0xFFFFFFFFL);
        in.getInt();
        in.get();
        byte[] data = bytes(in, in.get() & 0xFF);
        user.setGrantType(user.getGrantType() | 4 | (mode == 1 ? 1 : mode == 2 ? 2 : mode == 4 ? 8 : 0));
        removeAuth(mode, order, userId);
        LockAuthItemInfo item = new LockAuthItemInfo();
        item.setOpenMode(mode);
        item.setOpenModeOrder(order);
        item.setData(data);
        user.getItems().add(item);
    }

    private void removeAuth(int mode, int order, int userId) {
        LockAuthInfoEntity user = mUsers.get(userId);
        if (user != null) {
            user.getItems().removeIf(item -> item.getOpenMode() == mode && item.getOpenModeOrder() == order);
        }
    }

    /** Looks for what is presented every 200 ms for 10 s; then answers with it, or with TIMEOUT. */
    private void await(byte code, Supplier<byte[]> presented) {
        cancelWaiting();
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        mWaitingCode = code;
        mWaiting = mMcu.scheduleWithFixedDelay(() -> {
            byte[] data = presented.get();
            if (data != null || System.currentTimeMillis() > deadline) {
                mWaiting.cancel(false);
                mWaiting = null;
                reply(code, data == null ? TIMEOUT : code == 0x21 && held(data) ? HELD : OK, data == null ? new byte[0] : data);
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    /** Whether a user already holds this IC card (IC reading) or finger, as written singly or in a batch. */
    private boolean held(byte[] data) {
        LockAuthItemInfo presented = new LockAuthItemInfo();
        presented.setOpenMode(mReading == 1 ? 2 : 4);
        presented.setData(data);
        byte[] batched = presented.toBytes();
        batched = Arrays.copyOfRange(batched, 2, batched.length);
        for (LockAuthInfoEntity user : mUsers.values()) {
            for (LockAuthItemInfo item : user.getItems()) {
                if (item.getOpenMode() == presented.getOpenMode()
                        && (Arrays.equals(item.getData(), data) || Arrays.equals(item.getData(), batched))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void cancelWaiting() {
        if (mWaiting != null) {
            mWaiting.cancel(false);
            mWaiting = null;
            reply(mWaitingCode, CANCELLED);
        }
    }

    private static byte[] presentedIcCard() {
        String card = System.getProperty("smartlock.lock.iccard", "").trim();
        return card.isEmpty() ? null : hex(card);
    }

    private byte[] presentedFinger() {
        String finger = System.getProperty("smartlock.lock.finger", "").trim();
        if (finger.isEmpty()) {
            return null;
        }
        int template = mFingers.computeIfAbsent(finger, name -> mFingers.size() + 1);
        return new byte[]{(byte) (template >> 8), (byte) template};
    }

    /** The ID card in the layout LockManager reads: UCS-2 text, DN at 1296, Base64 portrait from 1328. */
    private static byte[] presentedIdCard() {
        String path = System.getProperty("smartlock.idcard", "");
        if (path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        Properties card = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            card.load(reader);
            byte[] portrait = new byte[0];
            String picture = card.getProperty("portrait", "");
            if (!picture.isEmpty() && new File(picture).isFile()) {
                portrait = Base64.getEncoder().encode(Files.readAllBytes(new File(picture).toPath()));
            }
            ByteBuffer out = ByteBuffer.allocate(1328 + portrait.length);
            String[][] fields = {{"name", "9", "30"}, {"gender", "39", "2"}, {"ethnic", "41", "4"}, {"birthday", "45", "16"},
                    {"address", "61", "70"}, {"number", "131", "36"}, {"issuing", "167", "30"},
                    {"issuingDate", "197", "16"}, {"expiryDate", "213", "16"}};
            for (String[] field : fields) {
                byte[] text = card.getProperty(field[0], "").trim().getBytes(StandardCharsets.UTF_16LE);
                out.position(Integer.parseInt(field[1]));
                out.put(text, 0, Math.min(text.length, Integer.parseInt(field[2])));
            }
            out.position(1296);
            out.put(Arrays.copyOf(hex(card.getProperty("dn", "").trim()), 32));
            out.put(portrait);
            return out.array();
        } catch (Exception e) {
            return null;
        }
    }

    private void reply(byte code, int status) {
        reply(code, status, new byte[0]);
    }

    private void reply(byte code, int status, byte[] data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) ((data.length + 2) >> 8);
        frame[2] = (byte) (data.length + 2);
        frame[3] = code;
        frame[4] = (byte) status;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 1] = crc(frame, 1, data.length + 4);
        Radio.Central central = mCentral;
        for (int i = 0; central != null && i < frame.length; i += 244) {
            central.notify(SERVICE, NOTIFY, Arrays.copyOfRange(frame, i, Math.min(i + 244, frame.length)));
        }
    }

    /** CRC-8, polynomial 0x07, initial value 0. */
    static byte crc(byte[] buf, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    private static byte[] bytes(ByteBuffer in, int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    private static byte[] rest(ByteBuffer in) {
        return bytes(in, in.remaining());
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] version(String version) {
        String[] parts = version.split("\\.");
        return new byte[]{Byte.parseByte(parts[0]), Byte.parseByte(parts[1]), Byte.parseByte(parts[2])};
    }
}
