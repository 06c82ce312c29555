/*
 * Holds one open-mode entry of a lock authorisation, a mode byte, an order byte and a fixed-size
 * data block, and converts it to and from bytes and from a comma-separated database string. The
 * data block's size comes from OpenModeTypeOnLock.getDataLength for the mode and isOldVersion, so
 * these two fields decide the layout in initWithBytes, getBytesLength and toBytes alike.
 * LockAuthInfoEntity walks a record's items through initWithBytes and joins their toBytes output.
 */
package com.drarito.IdReader.ble.batch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Open type and data model
 */
public class LockAuthItemInfo extends HCEntity {

    /**
     * @return is old version
     */
    public boolean getIsOldVersion() {
        return isOldVersion;
    }

    /**
     * is old version
     *
     * @param isOldVersion is old version
     */
    public void setOldVersion(boolean isOldVersion) {
        this.isOldVersion = isOldVersion;
    }

    /**
     * Must be set before initWithBytes, getBytesLength or toBytes, as it changes the data size
     * they use.
     */
    private boolean isOldVersion;

    public LockAuthItemInfo() {
    }


    /**
     * @return Open type
     */
    public int getOpenMode() {
        return openMode;
    }

    /**
     * 開鎖方式 1單pin code 2 IC Code
     *
     * @param openMode 開鎖方式類型
     */
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    private int openMode;

    /**
     * @return Open mode sequence
     */
    public int getOpenModeOrder() {
        return openModeOrder;
    }

    /**
     * 開鎖方式序號
     *
     * @param openModeOrder 開鎖方式序號
     */
    public void setOpenModeOrder(int openModeOrder) {
        this.openModeOrder = openModeOrder;
    }

    private int openModeOrder;

    /**
     * @return Open the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 開鎖數據
     *
     * @param data 開鎖數據
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * May be shorter or longer than the mode's data size; toBytes pads it with zeros or cuts it to
     * fit.
     */
    private byte[] data;


    /**
     * 從Bytes中轉換
     *
     * @param data       byte[]
     * @param startIndex 開始位置索引
     * @return 生成對象使用的字節長度
     */
    public int initWithBytes(byte[] data, int startIndex) {
        int index = startIndex;
        this.openMode = data[index] & 0xFF;
        index += 1;
        //Data length
        int dataLength = OpenModeTypeOnLock.getDataLength(this.openMode, this.isOldVersion);

        // When only the mode byte is left, 0 is returned so the caller's item loop stops; openMode
        // has still been set from that byte.
        if (data.length >= startIndex + 2) {
            this.openModeOrder = data[index] & 0xFF;
            index += 1;
            byte[] temp = new byte[dataLength];
            // At most the bytes left in the array are copied and the rest of temp stays zero.
            // Example: data size 8 with 5 bytes after the order byte copies 5, keeps 3 zeros and
            // returns 7.
            System.arraycopy(data, index, temp, 0, Math.min(dataLength, data.length - index));
            this.data = temp;
            index += Math.min(dataLength, data.length - index);
            try {
                LogHelper.info("parseItem:" + this.toJson());
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            LogHelper.error("initWithBytes Failure.data length must greater than 2+" + startIndex);

            return 0;
        }

        return index - startIndex;

    }

    /**
     * 佔用字節長度
     *
     * @return 使用字節長度
     */
    public int getBytesLength() {
        // Counts the full data size even when data is shorter, matching the array toBytes builds.
        return 2 + OpenModeTypeOnLock.getDataLength(this.openMode, this.isOldVersion);
    }

    /**
     * 生成字節數組
     *
     * @return 字節數組
     */
    public byte[] toBytes() {

        int dataLength = OpenModeTypeOnLock.getDataLength(this.openMode, this.isOldVersion);
        int length = 2 + dataLength;
        byte[] temp = new byte[length];
        int index = 0;
        temp[index] = (byte) (this.openMode & 0XFF);
        index += 1;

        temp[index] = (byte) (this.openModeOrder & 0xFF);
        index += 1;
        for (int i = 2; i < temp.length; i++) {
            temp[i] = 0x0;
        }

        if (this.data != null) {
            if (this.openMode == OpenModeTypeOnLock.ICCard && this.data.length == 7 && dataLength == 8) {

                // The first four bytes go right after the mode and order bytes, at positions 2 to
                // 5.
                System.arraycopy(this.data, 0, temp, index, this.data.length - 3);

                // A 7-byte IC number takes the layout parseFromDBRecord gives a 14-digit code: its
                // last 3 bytes at the end, after a zero byte. Other short data is zero-padded.
                System.arraycopy(this.data, this.data.length - 3, temp, length - 3, 3);

            } else {
                // Longer data is cut to the mode's size; shorter data leaves trailing zeros.
                System.arraycopy(this.data, 0, temp, index, Math.min(this.data.length, dataLength));
            }
        }
        return temp;
    }

    /**
     * 從數據庫記錄中提取保存為一條LockAuthItemInfo對象集合
     *
     * @param authCodes    需要提取的字符串代碼
     * @param openMode     開鎖模式
     * @param isOldVersion is old version
     * @return 開鎖信息集合
     */
    public static List<LockAuthItemInfo> parseFromDBRecord(String authCodes, int openMode, boolean isOldVersion) {
        // Returns null, not an empty list, for a null or empty string.
        if (authCodes == null || authCodes.length() == 0) {
            return null;
        }
        List<LockAuthItemInfo> results = new ArrayList<LockAuthItemInfo>();
        // Fields come in groups of three: order, a middle field this method does not read, then
        // the code. Example: "1,a,123456,2,b,0A0B" yields items with orders 1 and 2.
        String[] codes = authCodes.split(",");
        for (int i = 0; i < codes.length; i += 3) {
            LockAuthItemInfo item = new LockAuthItemInfo();
            item.setOldVersion(isOldVersion);
            item.setOpenMode(openMode);
            try {
                item.setOpenModeOrder(Integer.parseInt(codes[i]));
            } catch (Exception e) {
                LogHelper.e("解析数据出错：" + authCodes, e);
                // An order that is not a number falls back to 1, and the item is still kept if its
                // code parses.
                item.setOpenModeOrder(1);
            }

            if (codes.length > i + 2) { //長度足夠的情況下

                String code = codes[i + 2].trim();

                if (openMode == OpenModeTypeOnLock.Password) {
                    // A 6-character PIN is stored as its character bytes; in the newer format it
                    // is zero-padded to the mode's data size when that size is larger. PIN codes
                    // of other lengths are read as hex.
                    if (code.length() == 6) {
                        if (isOldVersion) {
                            item.setData(code.getBytes());
                        } else {
                            int dataLength = OpenModeTypeOnLock.getDataLength(OpenModeTypeOnLock.Password, isOldVersion);
                            if (dataLength <= code.getBytes().length) {
                                item.setData(code.getBytes());
                            } else {
                                byte[] temp = new byte[dataLength];
                                System.arraycopy(code.getBytes(), 0, temp, 0, code.getBytes().length);
                                for (int j = code.getBytes().length; j < dataLength; j++) {
                                    temp[j] = 0x0;
                                }
                                item.setData(temp);
                            }
                        }
                    } else {
                        item.setData(HexUtil.hexStrToByteArr(code));
                    }

                } else if (openMode == OpenModeTypeOnLock.ICCard) {
                    if (code.length() == 14) {
                        // Inserting "00" after the first 8 digits turns 14 hex digits (7 bytes)
                        // into 16 (8 bytes).
                        code = code.substring(0, 8) + "00" + code.substring(8);
                    }

                    try {
                        item.setData(HexUtil.hexStrToByteArr(code));
                    } catch (Exception e) {
                        LogHelper.e("解析数据出错3：" + authCodes, e);
                    }

                } else {
                    try {
                        item.setData(HexUtil.hexStrToByteArr(code));
                    } catch (Exception e) {
                        LogHelper.e("解析数据出错3：" + authCodes, e);
                    }


                }
            }


            // Items without data, such as a trailing group with fewer than three fields or an IC
            // or other code whose hex parse failed, are dropped.
            if (item.getData() != null && item.getData().length != 0) {
                results.add(item);
            }

        }
        return results;

    }

}
