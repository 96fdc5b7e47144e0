/*
 * Path-based helpers that test whether a file exists, classify a name as a supported office or PDF
 * document by its extension, and report and format a file's byte size.
 */
package com.cysatec.kinggrid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

/*** 文件工具类 */

public class FileTypeUtils {


    public static boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Case-insensitive; returns 0 for doc, docx, xls, xlsx or pdf endings and -1 otherwise.
     */
    public static int getFileType(String path) {
        String lowerCasePath = path.toLowerCase();
        if (lowerCasePath.endsWith(".doc") || lowerCasePath.endsWith(".docx") ||
                lowerCasePath.endsWith(".xls") || lowerCasePath.endsWith(".xlsx") ||
                lowerCasePath.endsWith(".pdf")) {
            return 0;
        }
        return -1;
    }

    public static boolean isSupportFileType(String url) {
        // Takes the text after the last dot; with no dot lastIndexOf is -1, so the whole url is
        // compared and a bare "pdf" is accepted.
        String type = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
        if ("doc".equals(type) || "docx".equals(type) ||
                "xls".equals(type) || "xlsx".equals(type) ||
                "pdf".equals(type)) {
            return true;
        }
        return false;
    }


    /**
     * 获取文件大小
     *
     * @param path
     * @return
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The size is what available() reports on a fresh stream; a missing file or an I/O
                // error gives 0.
                size = fis.available();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }


    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        // "#.00" always prints two decimals but drops a zero integer part: 1536 gives "1.50KB",
        // 500 gives "500.00B" and 0 gives ".00B". The thresholds are powers of 1024.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
