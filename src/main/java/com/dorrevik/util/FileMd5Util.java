/*
 * Streams a file through an MD5 digest and returns the hash as 32 lowercase hex digits, or an
 * empty string when the file cannot be opened or read.
 */
package com.dorrevik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5工具
 */
public final class FileMd5Util {
    /**
     * 计算文件的MD5
     * @param file 文件
     * @return 十六进制的MD5，读取失败时为""
     */
    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB chunks so a large file is never held in memory whole; only the bytes
            // actually read in each chunk are fed to the digest.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns each byte into a value from 0 to 255, so a byte of -1
                // prints as ff and every byte gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get an empty string instead of an exception.
            return "";
        }
    }
}
