/*
 * Small string checks.
 */
package com.cysatec.kinggrid.utils;

public class StringUtils {

    /**
     * True for null as well as for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 密码为6-16位数字和字母组合: 6 to 16 characters, letters and digits only, with at least one of
     * each.
     */
    public static boolean pswLegal(String psw) {
        // The two lookaheads reject all-digit and all-letter strings, and the class allows only
        // ASCII letters and digits. So "abcdefgh" and "12345678" fail, "abc12345" passes, and "abc
        // 1234" fails on the space. A null psw throws NullPointerException.
        return psw.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z]{6,16}$");
    }
}
