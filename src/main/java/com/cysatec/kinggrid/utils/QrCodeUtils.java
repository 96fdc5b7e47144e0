/*
 * Builds QR code images through QrCodeGenerator, with or without a logo, saves them into the app
 * photo directory through BitmapUtils, and builds share links by appending ids and names to a
 * fixed address.
 */
package com.cysatec.kinggrid.utils;

import android.graphics.Bitmap;

import com.cysatec.kinggrid.camera.QrCodeGenerator;

import java.io.File;

public class QrCodeUtils {

    /**
     * Returns the saved file, or null if generation or saving throws; photoType is passed through
     * to BitmapUtils.saveFile.
     */
    public static File createQRBitmap(String text, int width, int height, String photoType) {
        File qrCodeFile = null;
        try {
            Bitmap qrBitmap = QrCodeGenerator.createBitmap(text, width, height);

            qrCodeFile = BitmapUtils.saveFile(qrBitmap, AppPaths.getDirPhotoPath(), photoType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return qrCodeFile;
    }

    /**
     * Same as createQRBitmap, but the generator gets one size value and a logo bitmap.
     */
    public static File createQRWithBitmap(String text, int size, Bitmap logoBitmap, String photoType) {
        File qrCodeFile = null;
        try {
            Bitmap qrCodeBitmap = QrCodeGenerator.createQRImage(text, size, logoBitmap);

            qrCodeFile = BitmapUtils.saveFile(qrCodeBitmap, AppPaths.getDirPhotoPath(), photoType);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return qrCodeFile;
    }

    /**
     * Builds a share URL. The values are concatenated exactly as given.
     */
    public static String getUserShareUrl(String nickName, String contactId) {
        return "https://www.signing.example//share?contact_id=" + contactId + "&contact_name=" + nickName;

    }

    public static String getContractShareUrl(String contractId) {
        return "https://www.signing.example//share?contract_id=" + contractId;
    }
}
