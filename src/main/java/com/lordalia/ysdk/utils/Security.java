/*
 * Computes the MD5 digest of a file as a 32-character hex string.
 */
package com.lordalia.ysdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Security {

    /**
     * Lower-case hex md5 of the file, or null when it cannot be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buff = new byte[8192];
            int read;
            // Feeds the file in 8 KB chunks, so a large file is hashed without being held in
            // memory.
            while ((read = in.read(buff)) != -1) {
                digest.update(buff, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros and prints each byte as unsigned, e.g. byte -1 becomes
                // "ff" and 5 becomes "05"; 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
