/*
 * Builds fixed locations for SDK files under the app's internal files directory: the sdk root,
 * libs, armeabi, config, dex, res and plugin data. It also keeps a persisted per-install
 * identifier and formats a seconds count as a short duration. The path methods only construct File
 * objects, and none of them creates anything on disk.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class Global {


    public static File libsFile(Context context) {
        // The leading slash in the child string still resolves under the parent, giving
        // <filesDir>/sdk/libs.
        return new File(baseDir(context), "/sdk/libs");
    }

    public static File armFile(Context context) {
        return new File(libsFile(context), "/armeabi");
    }


    public static File cfgFile(Context context) {
        return new File(baseDir(context), "/sdk/config.properties");
    }

    public static File dexFile(Context context) {
        return new File(baseDir(context), "/sdk/stv.dex");
    }

    public static File resFile(Context context) {
        return new File(baseDir(context), "/sdk/res");
    }

    public static File sdkFile(Context context) {
        return new File(baseDir(context), "/sdk/plugin.dat");
    }

    public static File sdkRootFile(Context context) {
        return new File(baseDir(context), "/sdk");
    }

    public static File baseDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The first call generates a random UUID with its hyphens removed and saves it under
     * "gameDeviceUUID". Later calls return the stored value, and an empty stored value causes a
     * new one to be generated.
     */
    public static String getUUID(Context context) {
        String uuid = PreferenceUitl.getInstance(context).getString("gameDeviceUUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = String.valueOf(UUID.randomUUID()).replaceAll("\\-", "");
            PreferenceUitl.getInstance(context).saveString("gameDeviceUUID", uuid);
        }
        return uuid;
    }

    /**
     * Reports only the largest whole unit, truncating the rest. For example, 45 gives "45秒", 90
     * gives "1分钟", 7200 gives "2小时", and any count of five days is capped to "2天". Negative input
     * gives "0秒".
     */
    public static String lastTime(int seconds) {
        if (seconds < 0)
            return "0秒";
        int day = seconds / (24 * 3600);
        int hour = seconds / 3600;
        int minute = seconds / 60;
        int second = seconds;
        String result = null;
        if (day == 0) {
            if (hour == 0) {
                if (minute == 0) {
                    if (second == 0) {
                        return "0秒";
                    } else if (second > 0 && second < 1) {
                        return "1秒";
                    } else {
                        return second + "秒";
                    }
                }
                result = minute + "分钟";
            } else {
                result = hour + "小时";
            }
        } else {
            if (day > 2) {
                day = 2;
            }
            result = day + "天";
        }
        return result;
    }

}
