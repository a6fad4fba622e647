/*
 * Wraps android.util.Log behind a DEBUG switch, and every logging method does nothing while DEBUG
 * is false. e, i, v and w write under the fixed tag STV_SDK. zz writes under the tag zz at a level
 * picked by a one-letter code, and e also passes its message through zz.
 */
package com.lordalia.pay.virtual.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LOG {
    /**
     * Unlike the other flags this one is not final, so callers can turn off all logging at runtime
     * by setting it to false.
     */
    public static boolean DEBUG = true;
    public static final boolean DEBUG2 = false;
    public static final boolean DEBUG3 = false;
    public static final boolean DEBUG4 = false;
    public static final boolean DEBUG_CACHE = true;
    public static final boolean DEBUG_MD = false;
    public static final boolean DEBUG_NETWORK = false;

    private static LOG instance = null;

    public static void CC(String string) {
        if (DEBUG) {
            Log.i("CC", string);
        }
    }

    private LOG() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // the result of the check is not used
            new File(Environment.getExternalStorageDirectory(),
                    "debug.xy").exists();
        }
    }

    /**
     * Each error is logged twice: once under STV_SDK as tag:msg, and once through zz at error
     * level as tag|||msg.
     */
    public static void e(final String tag, final String msg) {
        if (DEBUG) {
            Log.e("STV_SDK", tag + ":" + msg);
            zz(tag, msg, "e");
        }
    }

    public static void i(final String tag, final String msg) {
        if (DEBUG) {
            Log.i("STV_SDK", tag + ":" + msg);
        }
    }

    /**
     * Lazily builds the shared instance, which is needed only for the instance method hzw, since
     * every other method is static.
     */
    public static LOG self() {
        if (instance == null) {
            instance = new LOG();
        }
        return instance;
    }

    public static void v(final String tag, final String msg) {
        if (DEBUG) {
            Log.v("STV_SDK", msg);
        }
    }

    public static void w(final String tag, final String msg) {
        if (DEBUG) {
            Log.w("STV_SDK", tag + ":" + msg);
        }
    }


    /**
     * just log at debug level
     *
     * @param tag
     * @param str
     */
    public static void zz(String tag, String str) {
        if (DEBUG) {
            zz(tag, str, "d");
        }
    }

    /**
     * level is matched ignoring case, so "E" and "e" both log at error level. An unknown code such
     * as "x" still logs at error level, but writes an invalid-level notice instead of str. A null
     * level throws NullPointerException.
     */
    public static void zz(String tag, String str, String level) {
        if (DEBUG) {
            if (level.equalsIgnoreCase("d")) {
                Log.d("zz", tag + "|||" + str);
            } else if (level.equalsIgnoreCase("i")) {
                Log.i("zz", tag + "|||" + str);
            } else if (level.equalsIgnoreCase("w")) {
                Log.w("zz", tag + "|||" + str);
            } else if (level.equalsIgnoreCase("e")) {
                Log.e("zz", tag + "|||" + str);
            } else {
                Log.e("zz", tag + " invalid log level");
            }
        }
    }

    public void hzw(String string) {
        if (DEBUG) {
            Log.e("hzw", string);
        }
    }
}
