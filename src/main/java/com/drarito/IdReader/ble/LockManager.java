/*
 * Builds lock commands, sends them through BLEManager and matches each reply back to the thread
 * waiting for it. Most public methods hand their work to ThreadPoolManager. There, execute calls
 * request and then a Reply handler, and any LockException goes to the listener's fail. request
 * registers a queue in mWaiting under the command's function code, writes the bytes, and blocks on
 * that queue until a reply arrives or the timeout passes. receive is registered on BLEManager by
 * getInstant; it finds the first queue for the reply's first byte and offers the reply there.
 * Multi-step operations such as batch authorization and firmware update call request in sequence
 * on one pool thread.
 */
package com.drarito.IdReader.ble;

import android.content.Context;

import com.drarito.IdReader.ble.batch.LockAuthInfoBatchEntity;
import com.drarito.IdReader.ble.batch.LockAuthInfoEntity;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.entity.UnLockLogEntity;
import com.drarito.IdReader.ble.listener.ClockAlignmentListener;
import com.drarito.IdReader.ble.listener.FirewareUpdateListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.GetUnLockLogListener;
import com.drarito.IdReader.ble.listener.InitFactoryListener;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.ReadIDCardListener;
import com.drarito.IdReader.ble.listener.ReceiveNotifyListener;
import com.drarito.IdReader.ble.listener.RemoveAutoInfoListener;
import com.drarito.IdReader.ble.listener.SetConfigListener;
import com.drarito.IdReader.ble.listener.SetNetworkConfigListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.drarito.IdReader.ble.listener.VerifyAuthorizationListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.listener.WriteDataListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.protocol.ClockAlignmentPackage;
import com.drarito.IdReader.ble.protocol.InitFactoryPackage;
import com.drarito.IdReader.ble.protocol.SetNetworkConfigPackage;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.protocol.WipeFlashPackage;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.IdCardUtils;
import com.drarito.IdReader.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

/**
 * 门锁指令. 每条指令为 功能码(1) + 数据 (多字节数高位在前, 时间为秒), 经 BLEManager 组帧发送;
 * 门锁应答 功能码(1) + 状态(1) + 数据, 状态 0 为成功, 其余见 AppParams.getNameByType.
 * 指令在线程池中执行并等待应答 (同一功能码的应答按发送顺序交给等待的指令), 回调在该线程上.
 */
public class LockManager implements ReceiveNotifyListener {
    private static final String TAG = "LockManager";

    // 由指令包类构造的指令: InitFactoryPackage 0x04, ClockAlignmentPackage 0x10, InitInstallPackage 0x14,
    // WipeFlashPackage 0x17, LockAuthInfoBatchEntity 0x1E, SetNetworkConfigPackage 0x23

    /** 读门锁信息; 应答数据见 LockInfoEntity */
    public static final byte CMD_GET_LOCK_INFO = 0x01;
    /** 开锁: 用户序号(4) */
    public static final byte CMD_UNLOCK = 0x02;
    /** 验证授权: 类型(1) 密钥(12, 可无); 应答 序列号(8) */
    public static final byte CMD_VERIFY_AUTHORIZATION = 0x03;
    /** 保持唤醒 */
    public static final byte CMD_KEEP_ROUSE = 0x05;
    /**
     * 开锁日志: 模式(1, 1 未上传数量 2 明细) 起始(2) 条数(2). 应答 模式1: 数量(2); 模式2: 序列号(8) 条数(2)
     * 日志(见 UnLockLogEntity)... 读出的日志门锁记为已上传.
     */
    public static final byte CMD_GET_UNLOCK_LOG = 0x11;
    /** 固件数据 (在 WipeFlashPackage 之后): 偏移(4) 数据 */
    public static final byte CMD_FIRMWARE_DATA = 0x18;
    /** 固件结束: 序列号(8) 校验和(4, 全部字节之和) */
    public static final byte CMD_FIRMWARE_END = 0x19;
    /**
     * 写一个开锁方式: 方式(1) 序号(1) 用户序号(4) 开始(4) 结束(4) 下次验证(4) 时间(4) 码类型(1) 长度(1) 数据
     */
    public static final byte CMD_WRITE_AUTH_INFO = 0x1A;
    /** 删除一个开锁方式: 方式(1) 序号(1) 用户序号(4) */
    public static final byte CMD_REMOVE_AUTH_INFO = 0x1B;
    /** 开始读IC卡或录指纹: 类型(1, 1 IC卡 2 指纹) */
    public static final byte CMD_READ_IC_FINGERPRINT = 0x20;
    /** 取读卡/指纹结果, 门锁等到刷卡或按指纹后应答: IC卡号或指纹编号; 状态 19: 门锁上已有此卡或指纹 */
    public static final byte CMD_QUERY_IC_FINGERPRINT = 0x21;
    /** 停止读IC卡/指纹 */
    public static final byte CMD_STOP_IC_FINGERPRINT = 0x22;
    /** 配置: 工作模式 NB通信模式 唤醒间隔(小时) 音量 防拆开关 (各1) */
    public static final byte CMD_SET_CONFIG = 0x25;
    /**
     * 读身份证: 流水号(ASCII). 读卡中应答状态 STATUS_PROGRESS + 进度(1); 最后应答身份证数据: 文字为 UCS-2
     * (姓名 9, 性别 39, 民族 41, 出生 45, 住址 61, 号码 131, 签发机关 167, 有效期 197/213, 通行证号 229,
     * 签发次数 247, 证件类型 257), DN 1296 (32), 照片 1328 起 (Base64)
     */
    public static final byte CMD_READ_ID_CARD = 0x30;
    /** 停止读身份证 */
    public static final byte CMD_STOP_READ_ID_CARD = 0x31;

    /**
     * A reply with status 0 is a success, and request returns the bytes after the status byte.
     */
    public static final int STATUS_OK = 0;
    /**
     * Used both for malformed replies (a failed check, or a reply without a status byte) and for
     * parameters that package builders reject before anything is sent.
     */
    public static final int STATUS_PARAM_ERROR = 1;
    /**
     * Reported when no reply arrives within the timeout, and also when the waiting thread is
     * interrupted.
     */
    public static final int STATUS_NO_RESPONSE = 8;
    /**
     * An intermediate reply: if a progress consumer was given, request passes the next byte to it
     * and keeps waiting.
     */
    public static final int STATUS_PROGRESS = 0x7F;

    /**
     * Milliseconds that request waits for each reply to an ordinary command.
     */
    private static final long TIMEOUT = 3000;
    /**
     * A longer wait for commands that finish only after a card is swiped, a finger is pressed or
     * the ID card has been read.
     */
    private static final long READ_TIMEOUT = 15000;
    /**
     * Maximum payload bytes per batch authorization package and per firmware chunk.
     */
    private static final int PACKAGE_SIZE = 480;

    /**
     * The shared instance that getInstant creates.
     */
    private static LockManager mInstance;
    /**
     * The link that request writes commands to; every getInstant call replaces it.
     */
    private BLEManager mBleManager;
    /** 每个功能码等待应答的指令, 按发送顺序; 应答交给最早的一个 */
    private final Map<Byte, List<BlockingQueue<byte[]>>> mWaiting = new HashMap<>();

    /**
     * Creates the instance once. On every call it then points the instance at the given BLEManager
     * and registers it for notifications; context is not used.
     */
    public static synchronized LockManager getInstant(Context context, BLEManager bleManager) {
        if (mInstance == null) {
            mInstance = new LockManager();
        }
        mInstance.mBleManager = bleManager;
        bleManager.addReceiveNotifyListener(mInstance);
        return mInstance;
    }

    /**
     * Routes a reply by its first byte (the function code). An empty array is dropped, and a reply
     * that no request is waiting for is only logged.
     */
    @Override
    public void receive(byte[] data) {
        if (data.length == 0) {
            return;
        }
        BlockingQueue<byte[]> replies = null;
        // Only the lookup holds the lock; offer on the unbounded queue does not block, so it runs
        // outside the lock.
        synchronized (mWaiting) {
            List<BlockingQueue<byte[]>> waiting = mWaiting.get(data[0]);
            if (waiting != null && !waiting.isEmpty()) {
                replies = waiting.get(0);
            }
        }
        if (replies != null) {
            replies.offer(data);
        } else {
            Logger.i(TAG, "unexpected reply " + ByteUtils.byteToString(data));
        }
    }

    /**
     * 设置应用参数; 为 null 的项保持不变
     */
    public void setParams(String appId, String appKey, String serverAddress, Integer serverPort, String reserve) {
        // Values go straight into AppParams static fields, which the whole process shares.
        if (appId != null) AppParams.APPID = appId;
        if (appKey != null) AppParams.APPKEY = appKey;
        if (serverAddress != null) AppParams.SERVER_ADDRESS = serverAddress;
        if (serverPort != null) AppParams.SERVER_PORT = serverPort;
    }

    public void clockAlignment(long time, ClockAlignmentListener l) {
        // time is in milliseconds and is truncated to whole seconds before packing; for example,
        // 90500 becomes 90.
        execute(new ClockAlignmentPackage().time(time / 1000).getData(), l::fail, data -> l.success(STATUS_OK, null));
    }

    /**
     * @param secretKey 门锁密钥 (12位); null 时只验证门锁已初始化
     */
    public void verifyAuthorization(int type, String secretKey, VerifyAuthorizationListener l) {
        // A null key sends only the type byte, so the command is 2 bytes long. Otherwise the key
        // is encoded with the platform default charset.
        byte[] key = secretKey == null ? new byte[0] : secretKey.getBytes();
        // The reply data after the status byte reaches success as the string from
        // ByteUtils.byteToString.
        execute(command(CMD_VERIFY_AUTHORIZATION, new byte[]{(byte) type}, key), l::fail,
                data -> l.success(STATUS_OK, ByteUtils.byteToString(data)));
    }

    public void getLockInfo(GetLockInfoListener l) {
        execute(command(CMD_GET_LOCK_INFO), l::fail, data -> {
            // A reply shorter than LockInfoEntity.LENGTH (157 bytes) ends in STATUS_PARAM_ERROR
            // instead of a BufferUnderflowException inside the constructor.
            check(data.length >= LockInfoEntity.LENGTH);
            l.success(STATUS_OK, new LockInfoEntity(data));
        });
    }

    public void unlock(int userId, UnLockListener l) {
        // userId goes in as a 4-byte field from ByteUtils.intToByteArray, straight after the code.
        execute(command(CMD_UNLOCK, ByteUtils.intToByteArray(userId)), l::fail, data -> l.success(STATUS_OK, null));
    }

    public void keepRouse(WriteDataListener l) {
        // Both callbacks accept a null listener, so keepRouse can be sent without anyone handling
        // the outcome.
        execute(command(CMD_KEEP_ROUSE), (code, message) -> {
            if (l != null) l.fail(code, message);
        }, data -> {
            if (l != null) l.success(STATUS_OK, null);
        });
    }

    /**
     * 批量写入授权, 每个用户的授权替换门锁上该用户原有的授权 (状态 20 的用户从门锁删除)
     *
     * @param accreditTime 授权时间戳 (毫秒), 门锁信息的 getAccreditTime 随之更新
     * @param serverTime   服务器时间 (毫秒)
     */
    public void batchWriteAuthInfo(List<UserAccreditItem> list, long accreditTime, long serverTime, int alertId, WriteAuthInfoListener l) {
        // Splits the items into packages whose summed entity lengths stay within PACKAGE_SIZE,
        // then sends the packages in order and stops at the first failure.
        ThreadPoolManager.getInstance().execute(() -> {
            List<List<LockAuthInfoEntity>> packages = new ArrayList<>();
            List<LockAuthInfoEntity> current = new ArrayList<>();
            int size = 0;
            for (UserAccreditItem item : list) {
                // alertId is written into every item before conversion, so the caller's items are
                // modified.
                item.setAlertID(alertId);
                LockAuthInfoEntity entity = LockAuthInfoEntity.parseFromDBRecord(item, false, item.getNextVerifyTime(), true);
                int length = entity.getBytesLength(true);
                // A new package starts only when current is non-empty, so an entity longer than
                // PACKAGE_SIZE still goes out on its own. For example, lengths 200, 200, 200 give
                // packages [200, 200] and [200], because 600 > 480.
                if (!current.isEmpty() && size + length > PACKAGE_SIZE) {
                    packages.add(current);
                    current = new ArrayList<>();
                    size = 0;
                }
                current.add(entity);
                size += length;
            }
            // The last package is always added, so an empty list still sends one batch with no
            // entries.
            packages.add(current);
            try {
                for (int i = 0; i < packages.size(); i++) {
                    LockAuthInfoBatchEntity batch = new LockAuthInfoBatchEntity();
                    batch.setSupportMultiValid(true);
                    // Counts down to 0 on the last package; with 3 packages the lock sees 2, then
                    // 1, then 0.
                    batch.setRemainPackageCount(packages.size() - 1 - i);
                    // Both times are converted from milliseconds to seconds.
                    batch.setCurrentTime(serverTime / 1000);
                    batch.setTimestamp(accreditTime / 1000);
                    batch.setAlertID((byte) alertId);
                    batch.setList(packages.get(i));
                    // Each package waits for its own reply before the next one is sent; the reply
                    // data is ignored.
                    request(batch.toBytes(), TIMEOUT, null);
                }
            } catch (LockException e) {
                l.fail(e.code, e.getMessage());
                return;
            }
            // success reports the number of items, not the number of packages.
            l.success(STATUS_OK, list.size());
        });
    }

    /**
     * 写入一个开锁方式 (时间为毫秒)
     *
     * @param mode 1 密码 2 IC卡 3 身份证 4 指纹
     */
    public void writeAuthInfo(int mode, int order, int userId, long beginTime, long endTime, long nextVerifyTime,
                              long time, int codeType, byte[] data, WriteAuthInfoListener l) {
        // The four times are given in milliseconds and seconds() truncates them. data.length is
        // sent in one byte, so data must be at most 255 bytes for the length to match.
        execute(command(CMD_WRITE_AUTH_INFO, new byte[]{(byte) mode, (byte) order}, ByteUtils.intToByteArray(userId),
                seconds(beginTime), seconds(endTime), seconds(nextVerifyTime), seconds(time),
                new byte[]{(byte) codeType, (byte) data.length}, data), l::fail, reply -> l.success(STATUS_OK, null));
    }

    public void removeAutoInfo(int mode, int order, int userId, RemoveAutoInfoListener l) {
        // The entry is identified by the same mode, order and userId that were used when it was
        // written.
        execute(command(CMD_REMOVE_AUTH_INFO, new byte[]{(byte) mode, (byte) order}, ByteUtils.intToByteArray(userId)),
                l::fail, data -> l.success(STATUS_OK, null));
    }

    /**
     * @param type 1 IC卡 2 指纹
     */
    public void readICCardFingerprint(int type, ReadICCardFingerprintListener l) {
        // This only starts the read; the card number or fingerprint id comes back from
        // queryReadICCardFingerprint.
        execute(command(CMD_READ_IC_FINGERPRINT, new byte[]{(byte) type}), l::fail, data -> l.success(STATUS_OK, null));
    }

    /**
     * 等待刷卡或按指纹, 回调IC卡号或指纹编号
     */
    public void queryReadICCardFingerprint(QueryReadICCardFigerprintListener l) {
        // Uses READ_TIMEOUT because the lock answers only after the card or finger. Any nonzero
        // status, such as 19, goes to fail.
        execute(command(CMD_QUERY_IC_FINGERPRINT), READ_TIMEOUT, l::fail, data -> l.success(STATUS_OK, data));
    }

    public void stopReadICCardFingerprint(StopReadICCardFingerprintListener l) {
        execute(command(CMD_STOP_IC_FINGERPRINT), l::fail, data -> l.success(STATUS_OK, null));
    }

    public void readIDCard(String transId, ReadIDCardListener l) {
        // Calls request directly rather than going through execute, so that it can pass a progress
        // consumer.
        ThreadPoolManager.getInstance().execute(() -> {
            IdCard idCard;
            try {
                // READ_TIMEOUT applies to each reply, so every progress reply restarts the wait.
                // transId is encoded with the platform default charset.
                byte[] data = request(command(CMD_READ_ID_CARD, transId.getBytes()), READ_TIMEOUT,
                        percent -> l.progress(percent, "正在读取身份证", percent));
                // Fails with STATUS_PARAM_ERROR when the final reply is shorter than 1328 bytes.
                idCard = parseIdCard(data);
            } catch (LockException e) {
                l.fail(e.code, e.getMessage());
                return;
            }
            l.success(STATUS_OK, idCard);
        });
    }

    public void stopReadIDCard(StopReadIDCardListener l) {
        execute(command(CMD_STOP_READ_ID_CARD), l::fail, data -> l.success(STATUS_OK, null));
    }

    /**
     * @param mode 1 未上传日志数量
     */
    public void getUnlockLog(int mode, GetUnLockLogListener l) {
        // start and count are sent as 0.
        getUnlockLog(mode, 0, 0, l);
    }

    /**
     * @param mode 1 未上传日志数量, 2 从第 start 条未上传日志起读 count 条 (读出的记为已上传)
     */
    public void getUnlockLog(int mode, int start, int count, GetUnLockLogListener l) {
        // start and count are packed as big-endian 16-bit values; for example, start 300 gives the
        // bytes 0x01, 0x2C.
        execute(command(CMD_GET_UNLOCK_LOG, new byte[]{(byte) mode, (byte) (start >> 8), (byte) start, (byte) (count >> 8), (byte) count}),
                l::fail, data -> {
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    // Any mode other than 1 is parsed with the detail layout.
                    if (mode == 1) {
                        check(data.length >= 2);
                        // Masked so the 16-bit count reads as unsigned, from 0 to 65535.
                        l.success(STATUS_OK, buffer.getShort() & 0xFFFF);
                        return;
                    }
                    // The first 10 bytes cover the serial number (8) and the entry count (2).
                    check(data.length >= 10);
                    byte[] sn = new byte[8];
                    buffer.get(sn);
                    int number = buffer.getShort() & 0xFFFF;
                    // Checked before parsing so that a short reply fails through the listener; for
                    // example, 3 entries need 45 bytes after the first 10.
                    check(buffer.remaining() >= number * UnLockLogEntity.LENGTH);
                    List<UnLockLogEntity> logs = new ArrayList<>();
                    for (int i = 0; i < number; i++) {
                        // Every entry gets the same serial number, and each constructor call moves
                        // buffer forward by 15 bytes.
                        logs.add(new UnLockLogEntity(ByteUtils.byteToString(sn), buffer));
                    }
                    l.success(STATUS_OK, logs);
                });
    }

    /**
     * @param workMode   0 正常 1 测试 2 演示
     * @param nbMode     0 即时 1 定时
     * @param wakeupTime 定时唤醒间隔 (小时)
     * @param sysVol     音量 0 ~ 15
     * @param tamper     防拆开关, 1 启用
     */
    public void setConfig(int workMode, int nbMode, int wakeupTime, int sysVol, int tamper, SetConfigListener l) {
        // Each setting is cast to one byte, so only the low 8 bits of each argument are sent.
        execute(command(CMD_SET_CONFIG, new byte[]{(byte) workMode, (byte) nbMode, (byte) wakeupTime, (byte) sysVol, (byte) tamper}),
                l::fail, data -> l.success(STATUS_OK, data));
    }

    public void setNetworkConfig(String serverAddress, int port, int serverType, SetNetworkConfigListener l) {
        byte[] data;
        try {
            // A RuntimeException from the package builder becomes a STATUS_PARAM_ERROR failure,
            // and nothing is sent.
            data = new SetNetworkConfigPackage().setServerAddress(serverAddress).setServerPort(port).setServerType(serverType).getData();
        } catch (RuntimeException e) {
            l.fail(STATUS_PARAM_ERROR, e.getMessage());
            return;
        }
        execute(data, l::fail, reply -> l.success(STATUS_OK, reply));
    }

    /**
     * 恢复出厂: 写入序列号、密钥和服务器, 清除门锁上的授权和日志
     */
    public void initFactory(String sn, String secretKey, String serverAddress, int port, Integer serverType, InitFactoryListener l) {
        byte[] data;
        try {
            // The lock's clock is set from the phone's current time, in seconds.
            InitFactoryPackage initFactoryPackage = new InitFactoryPackage().setLockno(sn).setSecrytKey(secretKey)
                    .setTime(System.currentTimeMillis() / 1000).setServerAddress(serverAddress).setServerPort(port);
            // When serverType is null, the package keeps its own default.
            if (serverType != null) {
                initFactoryPackage.setServerType(serverType);
            }
            data = initFactoryPackage.getData();
        } catch (RuntimeException e) {
            l.fail(STATUS_PARAM_ERROR, e.getMessage());
            return;
        }
        execute(data, l::fail, reply -> l.success(STATUS_OK, null));
    }

    /**
     * 固件升级: 擦除 (WipeFlashPackage), 分包写入, 门锁核对序列号和校验和
     */
    public void firewareUpdate(String sn, byte[] firmware, FirewareUpdateListener l) {
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                // sn must decode to exactly 8 bytes. A NumberFormatException from decoding is
                // reported as STATUS_PARAM_ERROR.
                byte[] lockno = ByteUtils.stringToBytes(sn);
                check(lockno.length == 8);
                // The flash is erased for the full firmware size before any data is sent; if the
                // erase fails, the update stops.
                request(new WipeFlashPackage().fileSize(firmware.length).getData(), TIMEOUT, null);
                int sum = 0;
                // Sent in chunks of PACKAGE_SIZE. A 1000-byte image goes out at offsets 0, 480 and
                // 960 with lengths 480, 480 and 40, reporting progress 48, 96 and 100.
                for (int offset = 0; offset < firmware.length; offset += PACKAGE_SIZE) {
                    byte[] part = Arrays.copyOfRange(firmware, offset, Math.min(offset + PACKAGE_SIZE, firmware.length));
                    for (byte b : part) {
                        // Bytes are summed as unsigned values, so 0xFF and 0x01 add up to 256.
                        sum += b & 0xFF;
                    }
                    request(command(CMD_FIRMWARE_DATA, ByteUtils.intToByteArray(offset), part), TIMEOUT, null);
                    l.progress((offset + part.length) * 100 / firmware.length);
                }
                // Sent after all the chunks. For an empty image no chunk is sent, the sum is 0 and
                // no progress is reported.
                request(command(CMD_FIRMWARE_END, lockno, ByteUtils.intToByteArray(sum)), TIMEOUT, null);
            } catch (LockException e) {
                l.fail(e.code, e.getMessage());
                return;
            } catch (NumberFormatException e) {
                l.fail(STATUS_PARAM_ERROR, AppParams.getNameByType(STATUS_PARAM_ERROR));
                return;
            }
            l.success(STATUS_OK, null);
        });
    }

    /**
     * The data must reach 1328 bytes, which is the end of the DN. Text fields come from fixed byte
     * ranges through IdCardUtils.byteTransform; for example, the name is 30 bytes, or 15 UCS-2
     * characters.
     */
    private static IdCard parseIdCard(byte[] data) throws LockException {
        check(data.length >= 1328);
        IdCard idCard = new IdCard();
        idCard.setName(IdCardUtils.byteTransform(data, 9, 30));
        idCard.setGender(IdCardUtils.getGender(data[39]));
        idCard.setEthnic(IdCardUtils.getEthnic(IdCardUtils.byteTransform(data, 41, 4)));
        idCard.setBirthday(IdCardUtils.byteTransform(data, 45, 16));
        idCard.setAddress(IdCardUtils.byteTransform(data, 61, 70));
        idCard.setNumber(IdCardUtils.byteTransform(data, 131, 36));
        idCard.setIssuing(IdCardUtils.byteTransform(data, 167, 30));
        idCard.setIssuingDate(IdCardUtils.byteTransform(data, 197, 16));
        idCard.setExpiryDate(IdCardUtils.byteTransform(data, 213, 16));
        idCard.setPassId(IdCardUtils.byteTransform(data, 229, 18));
        idCard.setSignFreq(IdCardUtils.byteTransform(data, 247, 4));
        idCard.setPapersType(IdCardUtils.byteTransform(data, 257, 2));
        idCard.setDn(IdCardUtils.byteArrayToHexStr(data, 1296, 32));
        // The photo is optional: any bytes after offset 1328 become a string that is handed to
        // IdCardUtils.stringtoBitmap.
        if (data.length > 1328) {
            idCard.setPortrait(IdCardUtils.stringtoBitmap(IdCardUtils.byteToString(data, 1328, data.length - 1328)));
        }
        return idCard;
    }

    /**
     * Truncates to whole seconds and narrows to int; for example, 90500 ms gives 90.
     */
    private static byte[] seconds(long millis) {
        return ByteUtils.intToByteArray((int) (millis / 1000));
    }

    /**
     * Concatenates the code and the fields; for example, code 0x1B with a 2-byte field and a
     * 4-byte field gives 7 bytes.
     */
    private static byte[] command(byte code, byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code);
        for (byte[] field : fields) {
            out.write(field, 0, field.length);
        }
        return out.toByteArray();
    }

    /**
     * Turns a failed length check into a LockException so that it reaches the listener's fail.
     */
    private static void check(boolean valid) throws LockException {
        if (!valid) {
            throw new LockException(STATUS_PARAM_ERROR, "应答数据错误");
        }
    }

    private void execute(byte[] data, Failure failure, Reply reply) {
        execute(data, TIMEOUT, failure, reply);
    }

    /**
     * The two try blocks send both a failed request and a LockException thrown by the reply
     * handler to failure; in either case success is not called.
     */
    private void execute(byte[] data, long timeout, Failure failure, Reply reply) {
        ThreadPoolManager.getInstance().execute(() -> {
            byte[] result;
            try {
                result = request(data, timeout, null);
            } catch (LockException e) {
                failure.fail(e.code, e.getMessage());
                return;
            }
            try {
                reply.handle(result);
            } catch (LockException e) {
                failure.fail(e.code, e.getMessage());
            }
        });
    }

    /**
     * 发送一条指令并等待同一功能码的应答, 返回状态之后的数据
     */
    private byte[] request(byte[] data, long timeout, IntConsumer progress) throws LockException {
        // The first byte is the function code, and a matching reply starts with the same byte.
        Byte code = data[0];
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        // The queue is registered before the write, so a reply that arrives at once is not logged
        // as unexpected.
        synchronized (mWaiting) {
            List<BlockingQueue<byte[]>> waiting = mWaiting.get(code);
            if (waiting == null) {
                waiting = new ArrayList<>();
                mWaiting.put(code, waiting);
            }
            // Appending keeps send order, since receive always serves index 0 first.
            waiting.add(replies);
        }
        try {
            // The arrays let the anonymous listener record a failure, which is checked after write
            // returns.
            String[] writeFail = new String[1];
            int[] writeCode = new int[1];
            mBleManager.write(AppParams.CLIENT_CHARACTERISTIC_CONFIG, data, new WriteDataListener() {
                @Override
                public void success(int code, Object o) {
                }

                @Override
                public void fail(int code, String message) {
                    writeCode[0] = code;
                    writeFail[0] = message;
                }
            });
            // Only a failure recorded by the time write returns is thrown here.
            if (writeFail[0] != null) {
                throw new LockException(writeCode[0], writeFail[0]);
            }
            while (true) {
                // Each poll waits the full timeout, so every progress reply restarts the wait.
                byte[] reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    throw new LockException(STATUS_NO_RESPONSE, AppParams.getNameByType(STATUS_NO_RESPONSE));
                }
                // A reply with no status byte is treated as STATUS_PARAM_ERROR.
                int status = reply.length > 1 ? reply[1] & 0xFF : STATUS_PARAM_ERROR;
                // Without a progress consumer, a progress reply falls to the next branch and fails
                // with status 0x7F.
                if (status == STATUS_PROGRESS && progress != null) {
                    progress.accept(reply.length > 2 ? reply[2] & 0xFF : 0);
                } else if (status != STATUS_OK) {
                    throw new LockException(status, AppParams.getNameByType(status));
                } else {
                    // Strips the code and the status byte: a reply of {0x01, 0x00, a, b} returns
                    // {a, b}.
                    return Arrays.copyOfRange(reply, 2, reply.length);
                }
            }
        } catch (InterruptedException e) {
            // An interruption is reported the same way as a timeout.
            throw new LockException(STATUS_NO_RESPONSE, AppParams.getNameByType(STATUS_NO_RESPONSE));
        } finally {
            // Runs after success, error and timeout alike. Removing the queue lets the next waiter
            // for this code become index 0.
            synchronized (mWaiting) {
                mWaiting.get(code).remove(replies);
            }
        }
    }

    /**
     * Has the same shape as each listener's fail method.
     */
    private interface Failure {
        void fail(int code, String message);
    }

    /**
     * Parses the reply data and may throw a LockException, which execute passes to failure.
     */
    private interface Reply {
        void handle(byte[] data) throws LockException;
    }

    /**
     * Carries the lock status code along with the message.
     */
    private static class LockException extends Exception {
        final int code;

        LockException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
