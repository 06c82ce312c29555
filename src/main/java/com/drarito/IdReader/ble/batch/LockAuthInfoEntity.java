/*
 * Converts one lock authorisation record between an object and its byte form, and builds that
 * object from a database record. The byte record is a length byte, a grant-type byte, a 4-byte
 * user id, an optional user-type byte, then begin, end and next-verify times of 4 bytes each,
 * followed by open-mode items that LockAuthItemInfo reads and writes. initWithBytes and toBytes
 * mirror each other, and getBytesLength predicts the size toBytes produces. isOldVersion has to be
 * set before initWithBytes, because it is copied to every parsed item and changes each item's data
 * length.
 */
package com.drarito.IdReader.ble.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个锁的授权信息明细
 */
public class LockAuthInfoEntity {

    //length
    private int dataLength;
    //grant type
    private int grantType;
    //User id
    private int userID;

    /**
     * @return 用户类型ID
     */
    public int getUserType() {
        return userType;
    }

    /**
     * 用户类型ID
     *
     * @param userType
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Written and read only when the caller passes isIncludeUserType as true, adding one byte,
     * which is why the header is 19 bytes instead of 18.
     */
    private int userType;
    //Begin time
    private long beginTime;
    //End time
    private long endTime;
    //Next verify time
    private long nextVerifyTime;
    //Mode items
    private List<LockAuthItemInfo> items;
    //alert id
    private byte alertID;

    /**
     * @return AlertID
     */
    public byte getAlertID() {
        // Only parseFromDBRecord sets this; neither toBytes nor initWithBytes carries it in the
        // byte form.
        return alertID;
    }

    /**
     * 设置AlertID
     *
     * @param alertID
     */
    public void setAlertID(byte alertID) {
        this.alertID = alertID;
    }

    /**
     * @return 是不是老版本开锁方式标识
     */
    public boolean getIsOldVersion() {
        return isOldVersion;
    }

    /**
     * 设置老版本开锁方式标识
     *
     * @param isOldVersion
     */
    public void setOldVersion(boolean isOldVersion) {
        this.isOldVersion = isOldVersion;
    }

    /**
     * Handed to each LockAuthItemInfo, since OpenModeTypeOnLock.getDataLength uses it to pick the
     * item's data size.
     */
    private boolean isOldVersion;

    public LockAuthInfoEntity() {
    }

    /**
     * @return authorize type
     */
    public int getGrantType() {
        return grantType;
    }

    /**
     * 授權類型
     *
     * @param grantType 授權類型
     */
    public void setGrantType(int grantType) {
        this.grantType = grantType;
    }


    /**
     * @return data length
     */
    public int getDataLength() {
        return dataLength;
    }

    /**
     * data length
     *
     * @param dataLength data length
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }


    /**
     * @return User ID
     */
    public int getUserID() {
        return userID;
    }

    /**
     * 用戶ID
     *
     * @param userID 用戶ID
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * @return Begin time
     */
    public long getBeginTime() {
        return beginTime;
    }

    /**
     * 開始授權時間
     *
     * @param beginTime 開始授權時間
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }


    /**
     * 結束授權時間
     *
     * @return End time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 結束授權時間
     *
     * @param endTime
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @return nextVerifyTime
     */
    public long getNextVerifyTime() {
        return nextVerifyTime;
    }

    /**
     * next check time
     *
     * @param nextVerifyTime next check time
     */
    public void setNextVerifyTime(long nextVerifyTime) {
        this.nextVerifyTime = nextVerifyTime;
    }

    /**
     * @return mode items list
     */
    public List<LockAuthItemInfo> getItems() {
        return items;
    }

    /**
     * 開鎖項目的詳細，Model Code、Type、Value
     *
     * @param items Mode code、Type、Value
     */
    public void setItems(List<LockAuthItemInfo> items) {
        this.items = items;
    }

    /**
     * 获取字节长度
     *
     * @param isIncludeUserType
     * @return
     */
    public int getBytesLength(boolean isIncludeUserType) {
        // 18 header bytes are 1 length + 1 grant type + 4 user id + 3 × 4 time bytes, and the
        // user-type byte makes 19. Each item adds 2 + its mode's data length, so with user type
        // and one item of 8 data bytes the total is 19 + 10 = 29.
        int length = isIncludeUserType ? 19 : 18;
        if (this.items != null)
            for (LockAuthItemInfo item : this.items) {
                length += item.getBytesLength();
            }
        return length;
    }

    /**
     * 从字节数组生成对象
     *
     * @param data             data source
     * @param startIndex       begin index
     * @param isIncludeUserType including  User Type
     * @return Occupy the number of bytes
     */
    public int initWithBytes(byte[] data, int startIndex, boolean isIncludeUserType) {
        int minLength = 19;
        if (!isIncludeUserType) {
            minLength = 18;
        }
        // Only the fixed header is checked here. On a short buffer nothing is set and 0 is
        // returned, so a caller that advances by the result does not move.
        if (data.length >= minLength + startIndex) {
            int index = startIndex;

            // This byte counts the whole record from startIndex, header included, and later bounds
            // the item loop.
            int len = data[index] & 0xFF;
            this.dataLength = len; //Length
            LogHelper.info("parse Auth len:" + len);
            index += 1;
            this.grantType = data[index] & 0xFF;
            index += 1;
            this.userID = ByteUtil.getInt(data, index); //User ID
            index += 4;

            if (isIncludeUserType) {
                userType = data[index] & 0xFF; //User Type
                index += 1;
            }

            // The first four bytes of this buffer stay zero; each 4-byte time is copied into
            // positions 4 to 7, and the same buffer is reused for all three times.
            byte[] tbytes = new byte[8];
            for (int i = 0; i < tbytes.length; i++) {
                tbytes[i] = 0;
            }


            System.arraycopy(data, index, tbytes, 4, 4);
            this.beginTime = ByteUtil.getLong(tbytes); //Begin Time
            index += 4;
            System.arraycopy(data, index, tbytes, 4, 4);
            this.endTime = ByteUtil.getLong(tbytes); //EndTime
            if (LogHelper.isDebug() && this.endTime < 0) {
                LogHelper.debug("endtime <0,bytes:" + HexUtil.byteArrToHexStr(tbytes));
            }
            index += 4;
            System.arraycopy(data, index, tbytes, 4, 4);
            this.nextVerifyTime = ByteUtil.getLong(tbytes);// nextVerifyTime
            index += 4;

            // Items are read until the record's own length is used up or the array ends. Example:
            // len 29 at startIndex 0 with user type ends the header at 19 and leaves indexes 19 to
            // 28 for items.
            List<LockAuthItemInfo> items = new ArrayList<LockAuthItemInfo>();
            while (index < len + startIndex && index < data.length) {
                LockAuthItemInfo item = new LockAuthItemInfo();
                item.setOldVersion(this.isOldVersion);
                int size = item.initWithBytes(data, index);
                // A lone byte at the end is no item; stop rather than loop on it.
                if (size == 0) break;
                index += size;
                items.add(item);
            }
            this.items = items;
            // Bytes consumed; this can exceed len when the last item starts inside the record but
            // runs past it, or fall short when the array ends early.
            return index - startIndex;

        } else {
            LogHelper.error("LockAuthor Entity initWithBytes Failure.data length must greater than [" + minLength + "] bytes.");
            return 0;
        }
    }

    /**
     * 生成字节数组
     *
     * @param isIncludeUserType including  User Type
     * @return 字节数组
     */
    public byte[] toBytes(boolean isIncludeUserType) {
        // Same size rule as getBytesLength, recomputed here rather than taken from dataLength.
        int length = isIncludeUserType ? 19 : 18;
        if (this.items != null)
            for (LockAuthItemInfo item : this.items) {
                length += item.getBytesLength();
            }
        byte[] temp = new byte[length];
        int index = 0;

        // The cast keeps the low 8 bits, so a record longer than 255 bytes writes a wrapped
        // length, e.g. 260 is written as 4.
        temp[index] = (byte) length; //Length
        index += 1;

        temp[index] = (byte) (this.grantType); //Grant Type
        index += 1;

        //User ID
        byte[] tempBytes = ByteUtil.getBytes(this.userID);
        System.arraycopy(tempBytes, 0, temp, index, tempBytes.length);
        index += 4;

        if (isIncludeUserType) {
            temp[index] = (byte) (this.userType & 0xFF);// User Type
            index += 1;
        }

        //Begin Time

        tempBytes = ByteUtil.getBytes(this.beginTime);
        // Only the last four of the eight bytes from ByteUtil.getBytes are written, matching
        // initWithBytes, which places four bytes at positions 4 to 7 of an 8-byte buffer.
        System.arraycopy(tempBytes, 4, temp, index, tempBytes.length - 4);
        index += 4;

        //End Time

        tempBytes = ByteUtil.getBytes(this.endTime);
        System.arraycopy(tempBytes, 4, temp, index, tempBytes.length - 4);
        if (LogHelper.isDebug() && this.endTime < 0) {
            LogHelper.debug("endtime <0,bytes:" + HexUtil.byteArrToHexStr(tempBytes));
        }
        index += 4;

        //Next Verify Time
        tempBytes = ByteUtil.getBytes(this.nextVerifyTime);
        System.arraycopy(tempBytes, 4, temp, index, tempBytes.length - 4);
        index += 4;

        //Items
        if (this.items != null) {

            for (LockAuthItemInfo item : this.items) {
                // Each item writes 2 + its data length bytes, the figure counted above, so the
                // loop fills temp exactly.
                tempBytes = item.toBytes();
                System.arraycopy(tempBytes, 0, temp, index, tempBytes.length);
                index += tempBytes.length;
            }
        }

        return temp;
    }

    /**
     * 從數據庫記錄中提取保存為一條LockAuthInfoEntity對象
     *
     * @param authInfo         AuthInfo 對象
     * @param isOldVersion     is old version
     * @param nextVerifyTime   nextVerifyTime
     * @param isIncludeUseType including  User Type
     * @return 鎖授權信息
     */
    public static LockAuthInfoEntity parseFromDBRecord(LockAuthInfo authInfo, boolean isOldVersion, long nextVerifyTime, boolean isIncludeUseType) {
        if (authInfo == null) {
            return null;
        }
        LockAuthInfoEntity entity = new LockAuthInfoEntity();
        entity.setOldVersion(isOldVersion);

        //轉換 alertID
        entity.setAlertID((byte) authInfo.getAlertID());
        //轉換 授權類型
        int value = 0;
        // Grant type is a bit set: 1 when the PIN flag is 10, 2 when the IC flag is 10, 4 always,
        // 8 when the fingerprint flag is 10. Example: PIN 10, IC 0, fingerprint 10 gives 1 | 4 | 8
        // = 13.
        value |= authInfo.getIsPinCode() == 10 ? 1 : 0;
        value |= authInfo.getIsIcCode() == 10 ? 2 : 0;
        value |= 4;
        value |= authInfo.getIsFingerprintCode() == 10 ? 8 : 0;
        // The condition is true exactly when status is 20, whatever the user id, and then the
        // grant type becomes 0.
        if ((authInfo.getUserId() > 100000 && authInfo.getStatus() == 20) || authInfo.getStatus() == 20) {
            value = 0;
        }

        entity.setGrantType(value);
        //轉換 授權用戶
        entity.setUserID(authInfo.getUserId());
        entity.setUserType(authInfo.getUserType());
        // Integer division by 1000 drops the remainder, e.g. 5999 becomes 5.
        entity.setBeginTime(authInfo.getBeginTime() / 1000L);
        entity.setEndTime(authInfo.getEndTime() / 1000L);

        entity.setNextVerifyTime(authInfo.getNextVerifyTime() / 1000L);
        // The next verify time is never earlier than the begin time: begin 100 with next verify 50
        // gives 100.
        if (entity.getNextVerifyTime() <= entity.getBeginTime()) {
            entity.setNextVerifyTime(entity.getBeginTime());
        }
        if (entity.getEndTime() < 0) {
            LogHelper.debug("auth endtime <0 -->" + entity.getEndTime() + " unsigned:" + (Integer.MAX_VALUE - entity.getBeginTime()));
        }

        // Items are gathered in a fixed order, PIN, IC card, fingerprint, ID card; a code string
        // that is null, empty or yields no items adds nothing.
        List<LockAuthItemInfo> items = new ArrayList<LockAuthItemInfo>();
        if (authInfo.getPinCode() != null && authInfo.getPinCode().length() > 0) {
            List<LockAuthItemInfo> list = LockAuthItemInfo.parseFromDBRecord(authInfo.getPinCode(), OpenModeTypeOnLock.Password, isOldVersion);
            if (list != null && list.size() > 0) {
                items.addAll(list);
            }
        }

        if (authInfo.getIcCode() != null && authInfo.getIcCode().length() > 0) {
            List<LockAuthItemInfo> list = LockAuthItemInfo.parseFromDBRecord(authInfo.getIcCode(), OpenModeTypeOnLock.ICCard, isOldVersion);
            if (list != null && list.size() > 0) {
                items.addAll(list);
            }
        }
        if (authInfo.getFingerprintCode() != null && authInfo.getFingerprintCode().length() > 0) {
            List<LockAuthItemInfo> list = LockAuthItemInfo.parseFromDBRecord(authInfo.getFingerprintCode(), OpenModeTypeOnLock.Fringer, isOldVersion);
            if (list != null && list.size() > 0) {
                items.addAll(list);
            }
        }

        if (authInfo.getIdCode() != null && authInfo.getIdCode().length() > 0) {
            List<LockAuthItemInfo> list = LockAuthItemInfo.parseFromDBRecord(authInfo.getIdCode(), OpenModeTypeOnLock.IDCard, isOldVersion);
            if (list != null && list.size() > 0) {
                items.addAll(list);
            }
        }

        entity.setItems(items);
        // Includes the user-type byte only when isIncludeUseType is set, so it equals the length
        // toBytes computes for the same flag.
        entity.setDataLength(entity.getBytesLength(isIncludeUseType));
        return entity;
    }

}
