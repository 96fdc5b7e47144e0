/*
 * Decodes, measures, scales and writes images for photos, avatars and signatures. Sizes come from
 * decodeBounds, which reads only the image header. This lets scaleAndSave pick a sample size
 * before the full decode. The centimetre getters turn pixel counts into sizes at a fixed 300 dpi,
 * and shrunk photos and avatars are written to the folder AppPaths gives.
 */
package com.cysatec.kinggrid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

    /**
     * Image sizes in centimetres are measured at 300 dpi.
     */
    private static final float PIXELS_PER_CM = 300 / 2.54f;
    /**
     * The largest side, in centimetres, of a signature image.
     */
    private static final float MAX_SIGNATURE_CM = 5.0f;
    /**
     * Taken photos and avatars are scaled down until their longer side is at most this many
     * pixels.
     */
    private static final int MAX_PHOTO_SIDE = 1600;
    /**
     * This is the longer-side limit decodeBitmap passes for avatars; a 300 × 300 picture is below
     * it and is decoded at full size.
     */
    private static final int MAX_HEAD_SIDE = 400;

    /**
     * Null when the file is missing or is not an image.
     */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Base64 without line breaks, so it can go inside a javascript string. Null when the file
     * cannot be read.
     */
    public static String filePathToBase64(String path) {
        // A null from FileIoUtils is passed on rather than encoded.
        byte[] bytes = FileIoUtils.encodePathToByte(path);
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String getPhotoFileName() {
        // Names resolve only to the second, so two photos taken in the same second get the same
        // name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /**
     * Writes the bitmap as PNG into dir, replacing a file of the same name.
     */
    public static File saveFile(Bitmap bitmap, String dir, String name) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws; the
            // exception still reaches the caller.
            out.close();
        }
        return file;
    }

    /**
     * Shrinks a camera photo and saves it as JPEG in the photo folder. name keeps its leading
     * "/" ("/a.jpg"). Returns the new path, or the original path if the photo cannot be decoded.
     */
    public static String decodeBitmapFromTakePic(String path, String name) {
        // name is appended with no separator, which is why it must start with "/", unlike
        // decodeBitmap, which adds File.separator itself.
        return scaleAndSave(path, MAX_PHOTO_SIDE, AppPaths.getDirPhotoPath() + name, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Shrinks an avatar and saves it as PNG under name in the photo folder. Returns the new path,
     * or the original path if the picture cannot be decoded.
     */
    public static String decodeBitmap(String path, String name) {
        return scaleAndSave(path, MAX_HEAD_SIDE, AppPaths.getDirPhotoPath() + File.separator + name, Bitmap.CompressFormat.PNG);
    }

    private static String scaleAndSave(String path, int maxSide, String target, Bitmap.CompressFormat format) {
        BitmapFactory.Options options = decodeBounds(path);
        int sampleSize = 1;
        // The sample size doubles until the longer side divided by it fits, so it stays a power of
        // two. A 4000 × 3000 photo with maxSide 1600 gives 4000 > 1600, then 2000 > 1600, then
        // 1000, so sampleSize is 4 and the decode is about 1000 × 750. An unreadable file reports
        // -1 for both sides, so the loop never runs and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        // The same options object is reused, so bounds mode must be switched off or decodeFile
        // would return null again.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // Falling back to the source path lets callers carry on with the unscaled file.
            return path;
        }
        try {
            FileOutputStream out = new FileOutputStream(target);
            // Quality 90 applies to JPEG; PNG ignores it.
            bitmap.compress(format, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return target;
    }

    public static float getBitmapHeigh(String path) {
        // PIXELS_PER_CM is 300 / 2.54, about 118.11, so a 1181-pixel-high image gives about 10.0
        // cm.
        return decodeBounds(path).outHeight / PIXELS_PER_CM;
    }

    public static float getBitmapWidth(String path) {
        return decodeBounds(path).outWidth / PIXELS_PER_CM;
    }

    /**
     * Scales the bitmap so that its longer side is MAX_SIGNATURE_CM.
     */
    public static Bitmap fitBitmap(Bitmap bitmap) {
        // scale maps the longer side onto about 590.55 pixels (5 cm at 118.11 per cm), so it can
        // enlarge as well as shrink. For example, 1000 × 500 gives a scale of 0.5906 and a 591 ×
        // 295 bitmap.
        float scale = MAX_SIGNATURE_CM * PIXELS_PER_CM / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The size a hand-written signature is given: its longer side is MAX_SIGNATURE_CM, whatever
     * the size of the pad it was drawn on.
     */
    public static float getHandleBitmapHeigh(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        // Only the file's aspect ratio counts, not its pixel size: an 800 × 400 pad gives 2.5 cm
        // here and 5.0 cm from getHandleBitmapWidth.
        return MAX_SIGNATURE_CM * options.outHeight / Math.max(options.outWidth, options.outHeight);
    }

    public static float getHandleBitmapWidth(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        return MAX_SIGNATURE_CM * options.outWidth / Math.max(options.outWidth, options.outHeight);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds mode decodeFile allocates no pixels and returns null. It fills only outWidth,
        // outHeight and outMimeType, with -1 for both sizes when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
