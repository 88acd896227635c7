/*
 * Null-safe string checks: emptiness, and whether a string is 1 followed by exactly ten digits.
 */
package com.up72.library.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean checkMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
