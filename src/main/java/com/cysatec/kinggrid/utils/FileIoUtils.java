/*
 * File and image I/O helpers: listing files in one directory by an extension pattern, copying a
 * file into a directory, converting between files, Base64 text, byte arrays and bitmaps, and
 * writing a bitmap to a new image file. encode and encodePathToByte both read through
 * streamToBytes, which closes the stream it is given. Most failures are caught and logged, and the
 * method returns false, null or an empty list instead.
 */
package com.cysatec.kinggrid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.cysatec.kinggrid.entity.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileIoUtils {

    /**
     * Lists regular files directly inside path, not in subdirectories, whose extension from the
     * last dot, dot included, matches the regex item; for "/docs/a.pdf" the tested text is ".pdf",
     * so item "\\.pdf" matches. A missing or non-directory path gives an empty list.
     */
    public static List<String> getData(String path, String item) {

        List<String> filesStr = new ArrayList<>();

        File checkDir = new File(path);

        if (checkDir.isDirectory()) {

            File[] items = checkDir.listFiles();

            if (items != null && items.length > 0) {

                for (int i = 0; i < items.length; i++) {

                    if (!items[i].isDirectory()) {
                        String fileStr = items[i].getPath();
                        if (fileStr.contains(".")) {
                            int dotIndex = fileStr.lastIndexOf(".");
                            String dotString = fileStr.substring(dotIndex, fileStr.length());
                            if (dotString.matches(item)) {
                                Log.e("lsm", "fileStr = " + fileStr);
                                filesStr.add(fileStr);
                            }
                        }
                    }
                }
            }
        }

        return filesStr;
    }

    public static boolean copyFile(String sourceFile, String targetFile) {

        boolean isImportSuccess = false;

        try {
            InputStream inStream = new FileInputStream(new File(sourceFile));
            // The copy keeps the source's file name: source "/sdcard/a.pdf" with target "/data/in"
            // becomes "/data/in/a.pdf", so targetFile is a directory given without a trailing
            // slash.
            File newFile = new File(targetFile + sourceFile.substring(sourceFile.lastIndexOf("/"), sourceFile.length()));

            FileOutputStream outStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int len;

            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            inStream.close();
            outStream.close();

            isImportSuccess = true;
            // Reached only after both streams close without an exception.
            ToastUtil.showShort("文件导入成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isImportSuccess;
    }

    public static String getPdfWriteImagePath() {
        // Names the file by the current millisecond, so two calls within the same millisecond
        // return the same path.
        return AppPaths.getDirPhotoPath() + "/" + System.currentTimeMillis() + ".png";
    }

    /**
     * Returns null when decoding throws; BitmapFactory also returns null for bytes it cannot
     * decode.
     */
    public static Bitmap Base64StringToBitmap(String encoded) {

        Bitmap bitmap = null;

        try {
            byte[] buffer = Base64.decode(encoded, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception e) {
            Log.i("lsm", "exception:" + e.getMessage());
            return null;
        }
        return bitmap;
    }

    /**
     * Returns the whole file as Base64 text with line breaks per Base64.DEFAULT, or null if the
     * file is missing or reading fails.
     */
    public static String encode(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] bytes = streamToBytes(inputStream);
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same read as encode but returns the raw bytes; null if the file does not exist or any
     * exception occurs.
     */
    public static byte[] encodePathToByte(String filePath) {
        byte[] bytes = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                bytes = streamToBytes(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 流转byte数组
     *
     * @param inputStream 流
     * @return
     * @throws IOException
     * @throws OutOfMemoryError
     */
    public static byte[] streamToBytes(InputStream inputStream) throws IOException, OutOfMemoryError {
        // Reads in 1 KB chunks until read returns -1, holding the whole content in memory, then
        // closes the caller's stream; if a read throws, the exception propagates and the stream is
        // not closed here.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    public static boolean mkDirs(String filePath) {
        File file = new File(filePath);
        // File.mkdirs returns false when the directory already exists, so false does not mean the
        // path is missing.
        return file.mkdirs();
    }

    public static void deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        // The result of delete is discarded, so callers cannot tell whether removal succeeded.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes only when the file does not exist yet, creating parent directories first; an existing
     * file or any exception returns false.
     */
    public static boolean saveImage(Bitmap bitmap, String file, Bitmap.CompressFormat format, Size bitmapSize) {
        FileOutputStream stream;
        boolean result = false;
        File f = new File(file);
        if (!f.exists()) {
            try {
                if (f.getParent() != null) {
                    mkDirs(f.getParent());
                }
                if (f.createNewFile()) {
                    stream = new FileOutputStream(f);
                    // JPEG has no alpha channel, so the bitmap is drawn over a white canvas first
                    // and transparent areas come out white.
                    if (format.equals(Bitmap.CompressFormat.JPEG)) {
                        Bitmap backBitmap;
                        if (bitmapSize != null) {
                            backBitmap = Bitmap.createBitmap(bitmapSize.width, bitmapSize.height, bitmap.getConfig());
                        } else {
                            backBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
                        }

                        Canvas canvas = new Canvas(backBitmap);
                        canvas.drawColor(Color.WHITE);
                        if (bitmapSize != null) {
                            // Centres the bitmap in the requested size with integer division: a
                            // 300x200 bitmap in 400x400 is drawn at (50, 100).
                            canvas.drawBitmap(bitmap, (bitmapSize.width - bitmap.getWidth()) / 2, (bitmapSize.height - bitmap.getHeight()) / 2, null);
                        } else {
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }
                        backBitmap.compress(format, 100, stream);
                    } else {
                        // Other formats are compressed directly at quality 80, while JPEG uses
                        // 100.
                        bitmap.compress(format, 80, stream);
                    }
                    stream.close();
                    result = true;
                }
            } catch (Exception e) {
                Log.e("FileUtils", "saveImage error:" + e.toString());
            }
        }
        return result;
    }
}
