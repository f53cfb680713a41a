/*
 * Checks whether a string has the shape of an email address or a QQ number by matching a regex
 * against the whole string; null always yields false.
 */
package com.up91.androidhd.common;

import java.util.regex.Pattern;

public class Util {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 5到11位数字，不以0开头 */
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkQQ(String qq) {
        return qq != null && QQ.matcher(qq).matches();
    }
}
