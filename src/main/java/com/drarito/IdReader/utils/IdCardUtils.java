/*
 * Decodes raw ID card fields into readable text. Names and addresses are read as UTF-16LE and
 * number fields as ASCII. It also maps gender and ethnic codes and formats hex strings, and hands
 * the Base64 portrait to BitmapUtils.
 */
package com.drarito.IdReader.utils;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * 身份证数据解析: 文字信息为 UCS-2 (小端), 照片为 Base64 文本
 */
public class IdCardUtils {
    private static final Charset UCS2 = Charset.forName("UTF-16LE");

    /** GB 3304 民族代码 01 ~ 56 */
    private static final String[] ETHNICS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
            "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
            "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
            "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    public static String byteTransform(byte[] data, int offset, int length) {
        // trim removes trailing space padding and NUL characters, since both are at or below
        // U+0020.
        return new String(data, offset, length, UCS2).trim();
    }

    public static String getGender(byte code) {
        // The byte is compared with the ASCII digits, so 0x31 means male and 0x32 female; any
        // other byte gives 未知.
        return code == '1' ? "男" : code == '2' ? "女" : "未知";
    }

    /**
     * @param code 民族代码, 如 "01"
     */
    public static String getEthnic(String code) {
        try {
            int index = Integer.parseInt(code.trim());
            // For example, "01" gives ETHNICS[0], 汉, and "56" gives the last entry. "60" fails
            // every check, so the input text is returned unchanged.
            if (index >= 1 && index <= ETHNICS.length) {
                return ETHNICS[index - 1];
            }
            if (index == 97) {
                return "其他";
            }
            if (index == 98) {
                return "外国血统中国籍人士";
            }
        } catch (NumberFormatException e) {
            // A code that is not numeric is logged and also returned as given.
            Logger.e("IdCardUtils", "getEthnic " + code);
        }
        return code;
    }

    public static String byteToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, Charset.forName("US-ASCII")).trim();
    }

    public static Bitmap stringtoBitmap(String base64) {
        return BitmapUtils.base64ToBitmap(base64);
    }

    public static String byteArrayToHexStr(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
