/*
 * Turns text into a QR bit matrix with ZXing and paints each module as one black or white pixel.
 * createBitmap uses the lowest error correction. createQRImage uses the highest and can draw a
 * centred logo over the painted bitmap. Both share encode for the hints and toBitmap for the
 * pixels, and both pass on ZXing's WriterException when the text cannot be encoded.
 */
package com.cysatec.kinggrid.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes as bitmaps, black on white, in UTF-8.
 */
public class QrCodeGenerator {

    /**
     * Level L gives the fewest modules for a given text but tolerates little damage, so nothing
     * should be drawn over this code.
     */
    public static Bitmap createBitmap(String text, int width, int height) throws WriterException {
        return toBitmap(encode(text, width, height, ErrorCorrectionLevel.L));
    }

    /**
     * A square code with the logo, scaled to a fifth of the size, in its middle. The high error
     * correction level keeps it readable under the logo.
     */
    public static Bitmap createQRImage(String text, int size, Bitmap logo) throws WriterException {
        Bitmap bitmap = toBitmap(encode(text, size, size, ErrorCorrectionLevel.H));
        if (logo != null) {
            // Integer division: a size of 503 gives a 100 px logo placed at 201.5, 201.5.
            int logoSize = size / 5;
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(scaledLogo, (size - logoSize) / 2f, (size - logoSize) / 2f, null);
        }
        return bitmap;
    }

    private static BitMatrix encode(String text, int width, int height, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // Leaves a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: in a matrix 3 pixels wide, x = 1, y = 2 lands at 2 * 3 + 1 = 7.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // Mutable, so that createQRImage can draw the logo on it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds one row every width pixels, with no
        // padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
