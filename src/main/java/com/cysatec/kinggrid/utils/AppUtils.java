/*
 * Static helpers that read the default display's metrics for screen size and tablet detection,
 * build an MD5 hex digest, produce a random order of four face actions, and read, write or reset
 * user values kept through SpUtils under fixed string keys. The display helpers get the window
 * service from XQApplication's application context, so that context must be available before they
 * run. saveUserCertificationInfo and getUserCertificationInfo share the "CertificationInfo" key,
 * which exitClearInfo resets to an empty string.
 */
package com.cysatec.kinggrid.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cysatec.kinggrid.XQApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Returns the default display's height in pixels as a float; getWindowWidth does the same for
     * width.
     */
    public static float getWindowHeight() {
        WindowManager wm = ((WindowManager) XQApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE));
        Display defaltDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaltDisplay.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static float getWindowWidth() {
        WindowManager wm = ((WindowManager) XQApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE));
        Display defaltDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaltDisplay.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static boolean isPad() {

        WindowManager wm = ((WindowManager) XQApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE));

        Display defaltDisplay = wm.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaltDisplay.getMetrics(displayMetrics);

        // Pixels divided by dots per inch give each side in inches, and the diagonal follows by
        // Pythagoras: 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, about 5.5 diagonal, so false;
        // 1200x1920 at 200 dpi gives 6 and 9.6, about 11.3, so true.
        double width = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double height = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);

        double screenDiagonal = Math.sqrt(width + height);

        return screenDiagonal >= 7.0;
    }

    //md5加密
    public static String MD5(String content) {
        // Hashes content in the platform default encoding and returns 32 lowercase hex characters,
        // or an empty string if MD5 is unavailable.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] resultByteArray = digest.digest(content.getBytes());
            String resultString = "";
            for (byte singleByte : resultByteArray) {
                // Masking turns a negative byte such as -1 into 255, so toHexString gives "ff"
                // rather than "ffffffff"; with the zero padding below, every byte takes exactly
                // two characters.
                int positiveByte = singleByte & 0xFF;// binary and 11111111
                String singlePsw = Integer.toHexString(positiveByte);// 十进制转16禁止
                if (singlePsw.length() == 1) {// 只有一位数，在前方补0
                    singlePsw = "0" + singlePsw;
                }

                resultString += singlePsw;
            }
            return resultString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends a space after every element, so the result ends with a trailing space; a null or
     * empty list gives "".
     */
    private static String joinWithSpaces(List<String> data) {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            for (String string : data) {
                builder.append(string).append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * Draws random indices 0 to 3 until all four distinct names are collected, giving an order
     * such as "NOD BLINK YAW MOUTH " with a trailing space. The loop ends only because
     * getActionName maps the four indices to four different names.
     */
    public static String getRandomSequence() {
        Random random = new Random();

        List<String> result = new ArrayList<>();
        while (true) {
            String actionName = getActionName(random.nextInt(4));
            if (!result.contains(actionName)) {
                result.add(actionName);
            }

            if (result.size() >= 4) {
                break;
            }
        }

        return joinWithSpaces(result);
    }

    /**
     * When a value is already stored it is parsed and rewritten only if either field differs.
     * Stored text that is not valid JSON or lacks either key makes JSONObject throw, so the
     * exception is printed and nothing is saved.
     */
    public static void saveUserCertificationInfo(String number, String real_name) {
        try {
            String certificationInfo = getUserCertificationInfo();
            if (StringUtils.isEmpty(certificationInfo)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IdCardNumber", number);
                jsonObject.put("IdCardName", real_name);
                SpUtils.putValue("CertificationInfo", jsonObject.toString());
            } else {
                JSONObject jsonObject = new JSONObject(certificationInfo);
                if (!(jsonObject.get("IdCardNumber").equals(number) && jsonObject.get("IdCardName").equals(real_name))) {
                    JSONObject object = new JSONObject();
                    object.put("IdCardNumber", number);
                    object.put("IdCardName", real_name);
                    SpUtils.putValue("CertificationInfo", object.toString());
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static String getUserCertificationInfo() {
        return SpUtils.getValue("CertificationInfo", "");
    }

    /**
     * Resets the token, header and certification strings to "" and the certification and notice
     * flags to false.
     */
    public static void exitClearInfo() {
        SpUtils.putValue("user_token", "");
        SpUtils.putValue("certification", false);
        SpUtils.putValue("user_header", "");
        SpUtils.putValue("CertificationInfo", "");
        SpUtils.putValue("CertificationAuth", "");
        SpUtils.putValue("openLivenessSign", false);
        SpUtils.putValue("openCopyNotice", false);
        SpUtils.putValue("openSignNotice", false);
        SpUtils.putValue("openSignFinishNotice", false);
    }

    /**
     * Caps the displayed count: 99 gives "99", 100 or more gives "99+", and zero or negative
     * values come back as plain numbers.
     */
    public static String getWaitMeSignNumber(int total) {
        if (total <= 99) {
            return total + "";
        } else {
            return "99+";
        }
    }

    /**
     * Any value outside 0 to 3 gives an empty string.
     */
    private static String getActionName(int action) {
        String actionName = "";
        switch (action) {
            case 0:
                actionName = "BLINK";
                break;
            case 1:
                actionName = "MOUTH";
                break;
            case 2:
                actionName = "NOD";
                break;
            case 3:
                actionName = "YAW";
                break;
            default:
                break;
        }
        return actionName;
    }

}
