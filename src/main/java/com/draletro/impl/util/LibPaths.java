/*
 * Builds the paths under the app's files directory where the SDK, its native libraries and
 * optimized code are kept. It also holds process-wide flags, of which logEnabled gates all output
 * from Logger and the message here.
 */
package com.draletro.impl.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.draletro.play.sdk.LiteJni;

public final class LibPaths {
    public static boolean sdkReady = false;
    public static boolean cpuLoaded = false;
    public static boolean logEnabled = true;
    public static String pluginDexPath = "";
    public static String libPath;
    public static int libIndex = -1;

    /**
     * Picks the native library directory from the CPU reported by LiteJni. Any value other than
     * arm64-v8a, x86 or x86_64 keeps armeabi-v7a, and so does any Throwable, such as an
     * UnsatisfiedLinkError. Example: a reported arm64-v8a gives <files>/lp-sdk/lib/arm64-v8a.
     */
    public static String getArchLibPath(Context context) {
        String archDir = "armeabi-v7a";
        try {
            String nativeCpuArch = LiteJni.getCpuArch();
            if ("arm64-v8a".equals(nativeCpuArch) || "x86".equals(nativeCpuArch)
                    || "x86_64".equals(nativeCpuArch)) {
                archDir = nativeCpuArch;
            }
        } catch (Throwable tr) {
            if (LibPaths.logEnabled) {
                Log.i("LppSDK", Logger.buildLogMessage("SystemUtils", "get liteLib so failed, use armeabi-v7a default"));
            }
        }

        return context.getFilesDir().getAbsolutePath() + "/lp-sdk/" + "lib" + "/" + archDir;
    }

    public static String getSdkDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/lp-sdk/";
    }

    public static String getSdkApkPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/lp-sdk/" + "lp-sdk-release" + ".apk";
    }

    public static String getOptDir(Context context) {
        // From API level 21 the code cache directory is used; older devices fall back to an opt
        // folder under lp-sdk in the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getCodeCacheDir().getAbsolutePath() + "/lp-sdk/";
        } else {
            return context.getFilesDir().getAbsolutePath() + "/lp-sdk/" + "opt/";
        }
    }
}
