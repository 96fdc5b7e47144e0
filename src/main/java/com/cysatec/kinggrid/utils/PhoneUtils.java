/*
 * Normalises phone numbers taken from the phone's contacts.
 */
package com.cysatec.kinggrid.utils;

public class PhoneUtils {

    /**
     * Reduces a number from the phone's contacts to the 11-digit form the app uses: every
     * character that is not a digit goes, then a leading 86 country code, so
     * "+86 138-0013-8000" gives "13800138000". Other numbers come back with only the separators
     * removed.
     */
    public static String trimTelNum(String telNum) {
        String number = telNum.replaceAll("[^0-9]", "");
        // Both checks are needed: an 11-digit number that happens to begin with 86 has length 11
        // and is kept whole. A null telNum throws NullPointerException from replaceAll.
        if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        return number;
    }
}
