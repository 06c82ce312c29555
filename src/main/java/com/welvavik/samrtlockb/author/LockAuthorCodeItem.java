/*
 * Parses one "order,userId,code" entry and, depending on the open mode, splits the code into its
 * content, a one-byte CodeType and two Reserved bytes; toString then writes the entry back.
 * Calling toString(false) rebuilds the tail from CodeType and Reserved, so its output has the
 * shape initWithString reads. compareTo sorts items by Order.
 */
package com.welvavik.samrtlockb.author;

import android.support.annotation.NonNull;

import com.drarito.IdReader.ble.batch.ByteUtil;
import com.drarito.IdReader.ble.utils.ByteUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockAuthorCodeItem implements Comparable<LockAuthorCodeItem> {

    private String Code;
    private int OpenModeOnLock;
    private int CodeType;
    private int Order;
    private int UserId;
    private byte[] Reserved;

    public int getOpenModeOnLock() {
        return OpenModeOnLock;
    }

    public void setOpenModeOnLock(int openModeOnLock) {
        OpenModeOnLock = openModeOnLock;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getCodeType() {
        return CodeType;
    }

    public void setCodeType(int codeType) {
        CodeType = codeType;
    }

    public byte[] getReserved() {
        return Reserved;
    }

    public void setReserved(byte[] reserved) {
        Reserved = reserved;
    }

    /**
     * 解析 "序号,用户id,编码" 格式的串; 编码按开门方式拆分为内容、1字节类型和2字节预留内容
     *
     * @param lockAuthorOnLock   开门方式
     * @param lockAuthorCodeLine 密码串
     */
    public void initWithString(int lockAuthorOnLock, String lockAuthorCodeLine) {
        // Defaults are set first, so a blank or non-matching line leaves Order 0, Code "",
        // CodeType 0 and two zero Reserved bytes; UserId is not reset and keeps any earlier value.
        this.OpenModeOnLock = lockAuthorOnLock;
        this.Order = 0;
        this.Code = "";
        this.CodeType = 0;
        this.Reserved = new byte[]{0x00, 0x00};
        if (lockAuthorCodeLine == null || lockAuthorCodeLine.length() == 0) {
            return;
        }
        // Upper-casing makes a-f and A-F give the same stored code.
        String newcode = lockAuthorCodeLine.toUpperCase();
        Pattern p = Pattern.compile(matchString);
        Matcher m = p.matcher(newcode);
        try {
            if (!m.find()) {
                return;
            }
            String o = m.group(1).trim();
            String u = m.group(2).trim();
            String c = m.group(3).trim();
            this.Order = Integer.parseInt(o);
            this.UserId = Integer.parseInt(u);
            // Password codes: six characters are converted through byteToString of their UTF-8
            // bytes, twelve are stored as given, and longer ones give a 12-char code, 2 type chars
            // and a reserved tail. Example: "0A0B0C0D0E0F01" (14 chars) gives Code "0A0B0C0D0E0F"
            // and type from "01", with an empty reserved tail. Any other length leaves Code "".
            if (lockAuthorOnLock == OpenModeTypeOnLock.Password) {
                int len = c.length();
                if (len == 6) {
                    this.Code = ByteUtils.byteToString(c.getBytes("utf-8"));
                    this.CodeType = 0x00;
                    this.Reserved = new byte[]{0x00, 0x00};
                } else if (len == 12) {
                    this.Code = c;
                    this.CodeType = 0x00;
                    this.Reserved = new byte[]{0x00, 0x00};
                } else if (len > 12) {
                    this.Code = c.substring(0, 12);
                    this.CodeType = ByteUtil.getInt(ByteUtils.stringToBytes(c.substring(12, 12 + 2)));
                    if (len > 13) {
                        this.Reserved = new byte[2];
                        // The end index len - 14 + 14 equals len; arraycopy copies at most two
                        // bytes, so a longer tail is cut and a shorter one leaves zeros.
                        byte[] rd = ByteUtils.stringToBytes(c.substring(14, len - 14 + 14));
                        System.arraycopy(rd, 0, this.Reserved, 0, Math.min(this.Reserved.length, rd.length));
                    }
                }
            } else if (lockAuthorOnLock == OpenModeTypeOnLock.Fringer) {
                this.Code = c;
                this.CodeType = 0x00;
                this.Reserved = new byte[]{0x00, 0x00};
            } else if (c.length() < OpenModeTypeOnLock.getDataLength(lockAuthorOnLock, false) * 2) {
                this.Code = c;
                this.CodeType = 0x00;
                this.Reserved = new byte[]{0x00, 0x00};
            } else {
                this.Code = c.substring(0, c.length() - 6);
                this.CodeType = ByteUtil.getInt(ByteUtils.stringToBytes(c.substring(c.length() - 6, c.length() - 4)));
                this.Reserved = new byte[2];
                byte[] rd = ByteUtils.stringToBytes(c.substring(c.length() - 4, c.length()));
                System.arraycopy(rd, 0, this.Reserved, 0, Math.min(this.Reserved.length, rd.length));
            }

        } catch (Exception ex) {
            // Parse errors, such as a user id too long for an int, end here; fields already
            // assigned, such as Order, keep their new values.
            ex.printStackTrace();
        }
    }

    /**
     * @param showedContent true:显示内容，false:传送给锁的内容
     */
    public String toString(boolean showedContent) {
        // For passwords, the stored code is turned back into bytes and decoded with the platform
        // charset, showing the characters that were entered.
        if (showedContent) {
            if (this.OpenModeOnLock == OpenModeTypeOnLock.Password) {
                byte[] re = ByteUtils.stringToBytes(this.Code);
                String code = new String(re);
                return String.format("%d,%d,%s", this.Order, this.UserId, code);
            } else {
                return String.format("%d,%d,%s", this.Order, this.UserId, this.Code);
            }
        } else {
            if (this.OpenModeOnLock != OpenModeTypeOnLock.Fringer) {
                // Appends the type byte and the Reserved bytes via byteToString, the reverse of
                // the split in initWithString.
                return String.format("%d,%d,%s%s%s", this.Order, this.UserId, this.Code, ByteUtils.byteToString(new byte[]{(byte) this.CodeType}), ByteUtils.byteToString(this.Reserved));
            } else {
                return String.format("%d,%d,%s", this.Order, this.UserId, this.Code);
            }
        }
    }

    @Override
    public int compareTo(@NonNull LockAuthorCodeItem o) {
        // Ascending by Order; for orders parsed here (0 to 99) the subtraction cannot overflow.
        return getOrder() - o.getOrder();
    }

    /**
     * Groups are a one- or two-digit order, the user id digits and the alphanumeric code; find()
     * is used, so text around a match, such as a trailing comma, is ignored.
     */
    private static final String matchString = "(\\d{1,2})\\,(\\d+)\\,([0-9A-Za-z]+)";
}
