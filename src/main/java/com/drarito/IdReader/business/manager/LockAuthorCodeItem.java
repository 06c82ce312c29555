/*
 * Holds one lock authorization entry (open mode, order, user id, code, a one-byte code type and
 * two reserved bytes) and converts it to and from the text "order,userId,code". initWithString or
 * parseCode splits such text into the fields. toString joins the fields back into text, appending
 * the type and reserved bytes as hex after the code unless the big-package form is asked for. For
 * password entries the reserved bytes carry expireTimeViaMinutes divided by 60 as a 16-bit
 * big-endian number, so setTempPassword, initWithString and toString all convert between the two
 * scales.
 */
package com.drarito.IdReader.business.manager;

import com.drarito.IdReader.ble.batch.ByteUtil;
import com.drarito.IdReader.ble.batch.HexUtil;
import com.drarito.IdReader.utils.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockAuthorCodeItem {
    private static final String TAG = "LockAuthorCodeItem";

    private int OpenModeOnLock;
    private int Order;
    private int UserId;
    private int CodeType;
    private byte[] Reserved;
    private String Code;
    /**
     * Kept at 60 times the 16-bit value held in Reserved. setTempPassword and toString divide by
     * 60 when packing it, and initWithString multiplies by 60 when unpacking, so a value below 60
     * packs as zero.
     */
    private long expireTimeViaMinutes;

    /**
     * Matches an order of one or two digits, a comma, the user id digits, a comma, then the
     * alphanumeric code. Callers use find(), so text around the match is ignored.
     */
    private static final String matchString = "(\\d{1,2})\\,(\\d+)\\,([0-9A-Za-z]+)";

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

    public byte[] getReserved() {
        return Reserved;
    }

    public void setReserved(byte[] reserved) {
        Reserved = reserved;
    }

    public long getExpireTimeViaMinutes() {
        return expireTimeViaMinutes;
    }

    public void setCodeType(int codeType) {
        CodeType = codeType;
    }

    public void setExpireTimeViaMinutes(long expireTimeViaMinutes) {
        this.expireTimeViaMinutes = expireTimeViaMinutes;
    }

    /**
     * Only modes 1 and 10, or a mode of zero or below, carry a password type. For any other mode
     * the call does nothing, which matches the -1 that getPasswordType returns for those modes.
     */
    public void setPasswordType(int type) {
        if (this.OpenModeOnLock > 0 &&
                this.OpenModeOnLock != 1 &&
                this.OpenModeOnLock != 10) {
            return;
        }
        CodeType = type & 0xFF;
    }

    public void setTempPassword(String password, int type, long expireTimeViaMinutes) {
        this.OpenModeOnLock = OpenModeTypeOnLock.Password;
        if (password != null) {
            // Twelve or more characters are taken as the code itself and cut to 12. Six to eleven
            // characters are encoded as UTF-8 and their hex text is cut to 12 characters, so only
            // the first six bytes remain. Null or shorter input leaves Code as it was.
            if (password.length() >= 12) {
                this.Code = password.substring(0, 12);
            } else if (password.length() < 12 && password.length() >= 6) {
                try {
                    byte[] passwd = password.getBytes("utf-8");
                    this.Code = HexUtil.byteArrToHexStr(passwd).substring(0, 12);
                } catch (Exception ex) {
                    Logger.e(TAG, "convert password to hex string failure." + ex.getMessage());
                }
            }
        }
        if (this.Reserved == null) {
            this.Reserved = new byte[]{0x00, 0x00};
        }
        this.expireTimeViaMinutes = expireTimeViaMinutes;

        // Types 1 to 254 are timed. The expiry divided by 60 is packed big-endian into the two
        // reserved bytes, and anything above 16 bits is dropped; e.g. 7200 gives 120, stored as
        // {0x00, 0x78}.
        if (type > 0 && type < 255) {
            this.CodeType = type & 0xFF;
            if (expireTimeViaMinutes > 0) {
                byte[] arr = new byte[]{0, 0, 0};
                long minutes = expireTimeViaMinutes / 60;
                arr[0] = (byte) ((minutes >>> 16) & 0xFF);
                arr[1] = (byte) ((minutes >>> 8) & 0xFF);
                arr[2] = (byte) (minutes & 0xFF);
                this.Reserved[0x00] = arr[1];
                this.Reserved[0x01] = arr[2];
            } else {
                this.Reserved[0x00] = 0x00;
                this.Reserved[0x01] = 0x00;
            }
        } else {
            // Type 255 and any type outside 1..255 both clear the reserved bytes; types outside
            // the range are stored as type 0.
            if (type == 255) {
                CodeType = 255; //随便密码
                this.Reserved[0x00] = 0x00;
                this.Reserved[0x01] = 0x00;
            } else {
                CodeType = 0; //永久密码
                this.Reserved[0x00] = 0x00;
                this.Reserved[0x01] = 0x00;
            }
        }
    }

    /**
     * Returns -1 for the modes whose type setPasswordType refuses to set, and the stored code type
     * otherwise.
     */
    public int getPasswordType() {
        if (this.OpenModeOnLock > 0 && this.OpenModeOnLock != 1 &&
                this.OpenModeOnLock != 10) {
            return -1;
        }
        return getCodeType();
    }

    /**
     * Converts a millisecond timestamp to whole minutes since midnight on 1 January of the current
     * year, in the default time zone. For example, a timestamp 90,000 ms after that moment gives
     * 1, and an earlier timestamp gives a negative result.
     */
    public static long getTimeViaMinutes(long timecount) {
        Calendar calendarToday = Calendar.getInstance();
        int iCurYear = calendarToday.get(Calendar.YEAR);
        Calendar calendarStartTime = Calendar.getInstance();
        calendarStartTime.set(iCurYear, 0, 1, 0, 0, 0);
        calendarStartTime.set(Calendar.MILLISECOND, 0);
        return (timecount - calendarStartTime.getTime().getTime()) / 60000;
    }

    /**
     * Returns null only for null text. Empty or unmatched text still yields an item holding the
     * reset defaults set by initWithString.
     */
    public static LockAuthorCodeItem parseCode(int openModeOnLock, String newcode) {
        if (newcode == null) {
            return null;
        }
        LockAuthorCodeItem item = new LockAuthorCodeItem();
        item.initWithString(openModeOnLock, newcode);
        return item;
    }

    /**
     * Resets order, code, type and reserved first, so an empty string, or text the pattern does
     * not find, leaves those defaults. UserId and expireTimeViaMinutes are only overwritten once
     * the pattern matches.
     */
    public void initWithString(int openModeOnLock, String newcode) {
        this.OpenModeOnLock = openModeOnLock;
        this.Order = 0;
        this.Code = "";
        this.CodeType = 0;
        this.Reserved = new byte[]{0x00, 0x00};
        if (newcode == null || newcode.length() == 0) {
            return;
        }

        try {
            // Upper-casing makes the hex slices below consistent; a six-character plain password
            // is read from plainCode, which keeps its own case.
            String plainCode = newcode;
            newcode = newcode.toUpperCase();
            final Pattern matchPater = Pattern.compile(matchString);
            final Matcher matcher = matchPater.matcher(newcode);
            if (matcher.find()) {
                String strOrder = matcher.group(1).trim();
                String strUserId = matcher.group(2).trim();
                String codestr = matcher.group(3).trim();
                this.Order = Integer.parseInt(strOrder);
                this.UserId = Integer.parseInt(strUserId);
                expireTimeViaMinutes = 0;

                if (openModeOnLock == OpenModeTypeOnLock.Password /*临时密码*/) {
                    // Password mode reads the code by its length. Six characters are a plain
                    // password turned into 12 hex characters, 12 are already hex, and longer text
                    // carries the hex type and reserved bytes after the first 12. Any other length
                    // leaves Code empty.
                    if (codestr.length() == 6) {
                        Matcher plain = matchPater.matcher(plainCode);
                        plain.find();
                        byte[] passwd = plain.group(3).trim().getBytes("utf-8");
                        this.Code = HexUtil.byteArrToHexStr(passwd);
                        this.CodeType = 0x00;  //认为是永久密码
                    } else if (codestr.length() == 12) {
                        this.Code = codestr;
                        this.CodeType = 0x00; //永久密码
                    } else if (codestr.length() > 12) { // code, type, reserved
                        this.Code = codestr.substring(0, 12);
                        // Characters 12 and 13 hold the type byte, and the rest fill up to two
                        // reserved bytes. For example, "313233343536010078" gives the type from
                        // "01" and reserved {0x00, 0x78}.
                        this.CodeType = ByteUtil.getInt(HexUtil.hexStrToByteArr(codestr.substring(12, 14)));
                        if (codestr.length() > 13) {
                            byte[] arr = HexUtil.hexStrToByteArr(codestr.substring(14, codestr.length()));
                            System.arraycopy(arr, 0x00, this.Reserved, 0, Math.min(this.Reserved.length, arr.length));
                        }
                        // Type 0xFF discards the reserved bytes. A positive type reads them as a
                        // big-endian count scaled by 60, so {0x00, 0x78} gives 120 and then 7200,
                        // while zero stays zero. The 0xFF00 mask removes the sign extension of the
                        // high byte.
                        if ((this.CodeType & 0xFF) == 0xFF) {
                            this.CodeType &= 0xFF; //随便密码
                            this.Reserved[0x00] = 0x00;
                            this.Reserved[0x01] = 0x00;
                        } else if (this.CodeType > 0) {
                            expireTimeViaMinutes = 0;
                            expireTimeViaMinutes += (this.Reserved[0x00] << 8) & 0xFF00;
                            expireTimeViaMinutes += ((this.Reserved[0x01]) & 0x00FF);

                            if (expireTimeViaMinutes > 0) {
                                expireTimeViaMinutes *= 60;
                            }
                        }
                    }
                } else {
                    // Fringer mode keeps at most the first four characters of the code and has no
                    // type or reserved bytes.
                    if(openModeOnLock == OpenModeTypeOnLock.Fringer) {
                        if(codestr.length() <= 4) {
                            this.Code = codestr;
                        }
                        else  {
                            this.Code = codestr.substring(0, 4);
                        }
                        this.CodeType = 0;
                        this.Reserved = new byte[]{0x00, 0x00};
                        return;
                    }
                    // getDataLength's result is treated as a byte count and doubled to get hex
                    // characters. Its last three bytes, six hex characters, are one type byte
                    // followed by two reserved bytes.
                    int len = OpenModeTypeOnLock.getDataLength(openModeOnLock, false); //数据长度
                    int passwdLen = len * 2;
                    // Text shorter than the full length has a code field of len - 3 bytes. If the
                    // text is longer than that field, the last six characters are split off as
                    // type and reserved, and the code is right-padded with "0" to the field width;
                    // e.g. len 8 and a 12-character string give a 6-character code padded to 10.
                    // Otherwise the whole text is the code, with type 0.
                    if (codestr.length() < passwdLen) {
                        passwdLen = ((len - 3) * 2);
                        if(passwdLen < 0) {
                            passwdLen = 0;
                        }
                        if (codestr.length() > passwdLen) {
                            this.CodeType = ByteUtil.getInt(HexUtil.hexStrToByteArr(codestr.substring(codestr.length() - 6, codestr.length() - 4)));
                            this.Reserved = new byte[2];
                            byte[] arr = HexUtil.hexStrToByteArr(codestr.substring(codestr.length() - 4, codestr.length()));
                            System.arraycopy(arr, 0x00, this.Reserved, 0, Math.min(this.Reserved.length, arr.length));
                            this.Code = codestr.substring(0, codestr.length() - 6);
                            for (int j = this.Code.length(); j < passwdLen; j++) {
                                this.Code += "0";
                            }
                        } else {
                            this.Code = codestr;
                            this.CodeType = 0;
                            this.Reserved = new byte[]{0x00, 0x00};
                        }
                    } else {
                        // Text at least the full length ends in the type and reserved characters.
                        // The code is everything before them, neither padded nor cut.
                        this.Code = codestr.substring(0, codestr.length() - 6);
                        this.CodeType = ByteUtil.getInt(HexUtil.hexStrToByteArr(codestr.substring(codestr.length() - 6, codestr.length() - 4)));
                        this.Reserved = new byte[2];
                        byte[] arr = HexUtil.hexStrToByteArr(codestr.substring(codestr.length() - 4, codestr.length()));
                        System.arraycopy(arr, 0x00, this.Reserved, 0, Math.min(this.Reserved.length, arr.length));
                    }
                }//end of else
            }//end of if
        } catch (Exception ex) {
            Logger.e(TAG, "InitWithString" + ex.getMessage());
        }
    }

    /**
     * The big-package form prints only the order, the user id and the code. The other form appends
     * the type and reserved bytes as hex after the code, in the same layout initWithString reads.
     */
    public String toString(boolean isBigPackge) {
        if (isBigPackge) {
            if (OpenModeOnLock == OpenModeTypeOnLock.Password /*临时密码*/) {
                // Password codes are stored as hex, so they are decoded back to bytes and printed
                // as text using the platform default charset.
                String dstr = new String(HexUtil.hexStrToByteArr(Code));
                return String.format("%d,%d,%s", Order, UserId, dstr);
            } else {
                int len = OpenModeTypeOnLock.getDataLength(OpenModeOnLock, isBigPackge); //数据长度
                String passwd = Code;
                // A code longer than getDataLength bytes for the big package is cut to that many
                // bytes' worth of hex characters.
                if (passwd.length() > len * 2) {
                    passwd = passwd.substring(0, len * 2);
                }
                return String.format("%d,%d,%s", Order, UserId, passwd);
            }
        }
        if (OpenModeOnLock == OpenModeTypeOnLock.Fringer) {
            return String.format("%d,%d,%s", Order, UserId, Code);
        }

        int codeType = CodeType;
        byte[] resultType = new byte[1];
        byte[] reserved = new byte[]{0x00, 0x00};
        // Works on a copy of the reserved bytes, but a null Reserved is replaced with zeros in the
        // item itself.
        if (Reserved == null) {
            Reserved = new byte[]{0x00, 0x00};
        }
        reserved[0] = Reserved[0];
        reserved[1] = Reserved[1];

        if (OpenModeOnLock == OpenModeTypeOnLock.Password /*临时密码*/) {
            byte[] arr = new byte[]{0, 0, 0};
            // Type 0xFF keeps the stored reserved bytes. A positive type with a positive expiry
            // repacks expireTimeViaMinutes / 60 into them, so 7200 gives 0x00 0x78. In every other
            // case the stored bytes go out with the low byte of the type.
            if ((CodeType & 0xFF) == 0xFF) {
                codeType = 0xFF; //随便密码
            } else if (expireTimeViaMinutes > 0 && CodeType > 0) {
                long minutes = expireTimeViaMinutes / 60;
                arr[0] = (byte) ((minutes >>> 16) & 0xFF);
                arr[1] = (byte) ((minutes >>> 8) & 0xFF);
                arr[2] = (byte) (minutes & 0xFF);
                codeType = CodeType & 0xFF;
                reserved[0x00] = arr[1];
                reserved[0x01] = arr[2];
            } else {
                codeType = CodeType & 0xFF;
            }
        } else if (OpenModeOnLock == OpenModeTypeOnLock.ICCard) {
            int len = OpenModeTypeOnLock.getDataLength(OpenModeOnLock, isBigPackge); //数据长度
            String passwd = Code;
            if (passwd.length() > (len - 3) * 2) {
                passwd = passwd.substring(0, (len - 3) * 2);
            }
            if (passwd.length() < (len - 3) * 2) { //补足字符串
                while (passwd.length() < (len - 3) * 2) {
                    passwd += "00";
                }
            }
            Code = passwd;
        }
        // Only the low byte of the type is sent. For example, order 1, user 5, code
        // "313233343536", type 1 and expiry 7200 give "1,5,", the code, and then the hex of 0x01
        // and of 0x00 0x78.
        resultType[0] = (byte) (codeType & 0xFF);
        return String.format("%d,%d,%s%s%s",
                Order,
                UserId,
                Code,
                HexUtil.byteArrToHexStr(resultType),
                HexUtil.byteArrToHexStr(reserved));
    }

}
