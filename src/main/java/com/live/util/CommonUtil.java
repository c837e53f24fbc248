/*
 * Small static helpers: emptiness and number checks, an MD5 hex digest, two DecimalFormat number
 * formats, and date parsing that returns null on failure.
 */
package com.live.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class CommonUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 是否为 Double.parseDouble 能读的数字
     */
    public static boolean isNumber(String text) {
        try {
            // parseDouble trims whitespace and accepts forms like "1e3", "NaN" and "Infinity", so
            // all of these count as numbers; a null text throws NullPointerException instead of
            // returning false.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是否为 Integer.parseInt 能读的整数
     */
    public static boolean isInteger(String text) {
        try {
            // "+5" and "-7" pass, "2147483648" fails because it overflows int, and null fails
            // because parseInt throws NumberFormatException for it.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * md5 摘要，小写十六进制
     */
    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes of the text; a null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps a negative byte from sign-extending, so -1 prints "ff"; "%02x"
                // pads a byte of 10 to "0a", which gives exactly 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this wrap only satisfies the
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 最多两位小数，去掉末尾的0
     */
    public static String formatNumber(double number) {
        // 3.14159 gives "3.14", 2.0 gives "2" and 2.5 gives "2.5"; DecimalFormat rounds half-even
        // by default, so 0.125 gives "0.12".
        return new DecimalFormat("0.##").format(number);
    }

    /**
     * 科学计数法，三位有效小数
     */
    public static String formatScientific(double number) {
        // One integer digit and up to three fraction digits: 1500 gives "1.5E3" and 0.00012 gives
        // "1.2E-4".
        return new DecimalFormat("0.###E0").format(number);
    }

    /**
     * 按格式解析日期，格式不符时返回null
     */
    public static Date parseDate(String pattern, String text) {
        try {
            // A new formatter on each call means callers never share SimpleDateFormat state
            // between threads; parsing is lenient and reads only a leading match, so out-of-range
            // fields roll over and trailing text is ignored.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
