/*
 * Percent-encodes strings for URL use and hashes strings to lowercase hex MD5. The package-level
 * canonicalize entry turns plus-encoding and non-ASCII encoding on and passes the whole string to
 * the scanning overload. When no code point needs work, that overload returns the input substring
 * untouched. Otherwise it copies the clean prefix into an okio Buffer and lets the Buffer overload
 * encode the rest. Both scanners use the same per-code-point rules, and percentEncoded with
 * decodeHexDigit decides whether an existing '%' starts a valid escape.
 */
package com.welvavik.samrtlockb.baidu.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

import okio.Buffer;

public class Util {

    /**
     * True only when the '%' at pos is followed by two hex digits inside the limit; for "%2F" with
     * pos 0 and limit 3, 2 < 3 holds and both digits decode, while "%2" fails the bound check.
     */
    private static boolean percentEncoded(String input, int pos, int limit) {
        return pos + 2 < limit && input.charAt(pos) == '%' && decodeHexDigit(input.charAt(pos + 1)) != -1 && decodeHexDigit(input.charAt(pos + 2)) != -1;
    }

    private static String canonicalize(String input, int pos, int limit, String encodeSet, boolean percentAllowed, boolean strictPercent, boolean plusEncoded, boolean encodeNonAscii) {
        int codePoint;
        for(int i = pos; i < limit; i += Character.charCount(codePoint)) {
            codePoint = input.codePointAt(i);
            // Any code point flagged here is rewritten by the Buffer overload: control characters,
            // DEL, non-ASCII when requested, members of encodeSet, a '%' that may not stay, and
            // '+' when plusEncoded.
            if (codePoint < 32 || codePoint == 127 || codePoint >= 128 && encodeNonAscii || encodeSet.indexOf(codePoint) != -1 || codePoint == 37 && (!percentAllowed || strictPercent && !percentEncoded(input, i, limit)) || codePoint == 43 && plusEncoded) {
                Buffer out = new Buffer();
                // The prefix before the first flagged code point is copied unchanged, so only the
                // remainder is examined again.
                out.writeUtf8(input, pos, i);
                canonicalize(out, input, i, limit, encodeSet, percentAllowed, strictPercent, plusEncoded, encodeNonAscii);
                return out.readUtf8();
            }
        }

        return input.substring(pos, limit);
    }

    private static void canonicalize(Buffer out, String input, int pos, int limit, String encodeSet, boolean percentAllowed, boolean strictPercent, boolean plusEncoded, boolean encodeNonAscii) {
        Buffer utf8Buffer = null;

        int codePoint;
        int i;
        for(i = pos; i < limit; i += Character.charCount(codePoint)) {
            codePoint = input.codePointAt(i);
            String logStr = "codePoint:" + codePoint;
            // When input may already be encoded, tab, line feed, form feed and carriage return are
            // dropped from the output instead of escaped; they are only logged.
            if (percentAllowed && (codePoint == 9 || codePoint == 10 || codePoint == 12 || codePoint == 13)) {
                //needs ignore
                LogUtil.d(Util.class.getName(), logStr);
            } else if (codePoint == 43 && plusEncoded) {
                // A literal '+' stays as is when percent escapes are allowed and otherwise becomes
                // "%2B".
                out.writeUtf8(percentAllowed ? "+" : "%2B");
            } else if (codePoint >= 32 && codePoint != 127 && (codePoint < 128 || !encodeNonAscii) && encodeSet.indexOf(codePoint) == -1 && (codePoint != 37 || percentAllowed && (!strictPercent || percentEncoded(input, i, limit)))) {
                out.writeUtf8CodePoint(codePoint);
            } else {
                // The scratch buffer is created on the first escaped code point and reused, since
                // the loop below drains it each time.
                if (utf8Buffer == null) {
                    utf8Buffer = new Buffer();
                }

                utf8Buffer.writeUtf8CodePoint(codePoint);

                // Each UTF-8 byte becomes %XX with uppercase hex; for example é (U+00E9) is the
                // bytes C3 A9 and is written as "%C3%A9".
                while(!utf8Buffer.exhausted()) {
                    // Masking with 255 turns the signed byte into 0..255 before it is split into
                    // two nibbles.
                    int value = 255 & utf8Buffer.readByte();
                    out.writeByte(37);
                    out.writeByte(HEX_DIGITS[15 & value >> 4]);
                    out.writeByte(HEX_DIGITS[15 & value]);
                }
            }
        }

    }

    /**
     * alreadyEncoded feeds percentAllowed and strict feeds strictPercent; plus and non-ASCII
     * encoding are always on, over the whole string.
     */
    static String canonicalize(String input, String encodeSet, boolean alreadyEncoded, boolean strict) {
        return canonicalize(input, 0, input.length(), encodeSet, alreadyEncoded, strict, true, true);
    }

    /**
     * Returns 0 to 15 for a hex digit in either case, or -1 otherwise; 48, 97 and 65 are the codes
     * of '0', 'a' and 'A'.
     */
    private static int decodeHexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        } else if (c >= 'a' && c <= 'f') {
            return c - 97 + 10;
        } else {
            return c >= 'A' && c <= 'F' ? c - 65 + 10 : -1;
        }
    }

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * MD5加密
     */
    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(string.getBytes());
            // Signum 1 keeps the 16 digest bytes non-negative, and %032x pads with leading zeros
            // so the result is always 32 lowercase hex characters.
            BigInteger bigInteger = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInteger);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, including a NullPointerException from a null argument, so
        // callers receive an empty string instead of a hash.
        return "";
    }
}
