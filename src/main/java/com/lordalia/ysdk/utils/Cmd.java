/*
 * Runs chmod as a child process and blocks until it exits; the result is true only for exit status
 * 0, and any exception is logged and becomes false.
 */
package com.lordalia.ysdk.utils;

/**
 * 执行 shell 命令
 */
public class Cmd {

    public static boolean chmod(String mode, String path) {
        try {
            return Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor() == 0;
        } catch (Exception e) {
            LOG.i("Cmd", "chmod " + mode + " " + path + " error:" + e.getMessage());
            return false;
        }
    }
}
