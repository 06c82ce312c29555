package com.drarito.IdReader.utils;

public class RegularUtils {
    /**
     * 校验蓝牙mac
     * 规则：
     * 6段表示
     * 每段两个字符
     * 字符为十六进制字符
     * @param mac 不带分隔符的mac地址
     * @return
     */
    public static boolean isMac(String mac) {
        if (mac == null || mac.length() == 0) {
            return false;
        }
        // matches() must cover the whole string: exactly 12 hex chars with no separators.
        return mac.matches("([A-Fa-f0-9]{2}){6}");
    }
    
    /**
     * 序列号
     * 规则
     * 十六个字符
     * 只能数字
     * @param serial
     * @return
     */
    public static boolean isSerialNo(String serial) {
        if (serial == null || serial.length() == 0) {
            return false;
        }
        // Exactly 16 digits. Signs, spaces and separators fail.
        return serial.matches("\\d{16}");
    }
    
    /**
     * 版本号
     * 规则
     * 版本号中包含三段数字，以“.”分隔，例如4.0.0
     * @param version 版本号字符串
     * @return
     */
    public static boolean isVersion(String version) {
        if (version == null || version.length() == 0) {
            return false;
        }
        return version.matches("\\d+\\.\\d+\\.\\d+");
    }
    
    /**
     * 获取监控唯一识别码(序列号)
     * @return
     */
    public static String getCameraSN(String str) {
        // The expected form is "{SN:" followed by a 15-char serial and then ",DT:". That puts
        // ",DT:" at index 19 (4 + 15), and chars 4 to 18 are returned.
        if (!str.startsWith("{SN:")) {
            return null;
        }
        if (!str.contains(",DT:")) {
            return null;
        }
        int index = str.indexOf(",DT:");
        if (index != 19) {
            return null;
        }
        return str.substring(4, 19);
    }
    
    /**
     * 校验蓝牙mac地址
     * 由12个16进制字符组成六段表示，两个相邻的16进制字符之间“：”分隔
     * @param mac
     * @return
     */
    public static boolean isMacAdress(String mac) {
        if (mac == null || mac.length() == 0) {
            return false;
        }
        String reg = "([A-Fa-f0-9]{2}:){5}([A-Fa-f0-9]{2})";
        return mac.matches(reg);
    }
    
    /**
     * 自行校验标准
     * 截取得到mac地址
     * @param str
     * @return
     */
    public static String getMacByStr(String str) {
        String qianzhui = "drarito://";
        if (str == null) {
            return null;
        }
        if (!str.startsWith(qianzhui)) {//校验是否以“drarito://”开始
            return null;
        }
        // The 10-char prefix plus 4 skipped chars plus a 12-char MAC make 26. substring(14)
        // therefore yields exactly the MAC part.
        if (str.length() != 26) {//总长度为26
            return null;
        }
        //16进制12组成
        String mac = str.substring(14);
        if (isMac(mac)) {
            //mac地址中相邻两个16进制字符用：分隔
            char[] arr = mac.toCharArray();
            String re = "";
            for (int i = 0; i < arr.length; i++) {
                // A colon goes before every even index except 0. "A1B2C3D4E5F6" becomes
                // "A1:B2:C3:D4:E5:F6".
                if (i > 0 && i % 2 == 0 && i < arr.length - 1) {
                    //在mac地址中应该添加：号的地方添加冒号，最后一个结尾不添加
                    re += ":";
                }
                re += arr[i];
            }
            return re;
        }
        return null;
    }
}
