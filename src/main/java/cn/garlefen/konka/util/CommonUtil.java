/*
 * Locale checks that split Chinese into simplified and traditional by region, plus an MD5 hex
 * helper.
 */
package cn.garlefen.konka.util;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CommonUtil {

    /**
     * 系统语言是否为简体中文（中文，且不是台湾、香港、澳门地区）
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // zh_CN gives true here, and zh_TW, zh_HK and zh_MO give false; any language other than zh
        // gives false for both checks.
        return "zh".equals(locale.getLanguage()) && !isTraditionalRegion(locale);
    }

    /**
     * 系统语言是否为繁体中文（台湾、香港、澳门地区的中文），帮助内容用第三组语言
     */
    public static boolean isAlternateLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) && isTraditionalRegion(locale);
    }

    private static boolean isTraditionalRegion(Locale locale) {
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    /**
     * MD5，返回32位小写十六进制字符串
     */
    public static String md5(String text) {
        try {
            // UTF-8 bytes are hashed, so the result does not depend on the platform charset.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes negative bytes print as two hex digits: byte -1 gives ff
                // and byte 10 gives 0a, so 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both exceptions are rethrown unchecked, since every Java platform must support MD5
            // and UTF-8.
            throw new RuntimeException(e);
        }
    }
}
