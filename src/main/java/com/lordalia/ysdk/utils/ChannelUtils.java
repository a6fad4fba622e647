/*
 * Reads short text settings shipped as asset files, each through readAsset, which returns the
 * whole file as trimmed UTF-8 text, or an empty string when it cannot be read.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 渠道、平台与隐私协议，读自 assets 中的 xysdk_channel、xysdk_platform、xysdk_privacy
 */
public class ChannelUtils {

    public static String getXiaoYSDKChannel(Context context) {
        return readAsset(context, "xysdk_channel");
    }

    /**
     * "1" 为盒子，"2" 为电视
     */
    public static String getPlatformWithAsset(Context context) {
        return readAsset(context, "xysdk_platform");
    }

    /**
     * 隐私协议文本，空为不弹隐私协议
     */
    public static String getPrivacyWithAsset(Context context) {
        return readAsset(context, "xysdk_privacy");
    }

    /**
     * Copies in 1 KB chunks so a file of any length is read whole; trim drops a trailing newline
     * so "1\n" compares equal to "1". Any failure, including a missing asset, returns "" and never
     * null.
     */
    private static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            in.close();
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            LOG.i("ChannelUtils", name + " not found");
            return "";
        }
    }
}
