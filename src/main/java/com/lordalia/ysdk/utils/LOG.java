/*
 * Wraps Android logcat output behind one switch. Every output method returns at once when DEBUG is
 * false and otherwise logs under fixed tags such as "STV_SDK", "CC", "hzw" and "zz". The e method
 * also mirrors its message to the zz channel at error level. self lazily creates a single shared
 * instance.
 */
package com.lordalia.ysdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LOG {
    public static final boolean DEBUG2 = false;
    public static final boolean DEBUG3 = false;
    public static final boolean DEBUG4 = false;

    public static final boolean DEBUG_CACHE = true;
    public static final boolean DEBUG_NETWORK = false;
    public static final boolean DEBUG_MD = false;

    private static LOG instance;
	/**
	 * This flag is mutable and on by default, and setting it to false silences every method here,
	 * including both zz overloads.
	 */
	public static boolean DEBUG = true;
    private LOG() {
    	boolean sdcardGood = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if(sdcardGood) {
    		File debugFile = new File(Environment.getExternalStorageDirectory(), "debug.xy");
    		debugFile.exists();
    	}
    }

    public static void CC(String txt) {
        if (!DEBUG) return;
        Log.i("CC", txt);
    }

    /**
     * Writes twice: "tag:txt" under STV_SDK, and "tag|||txt" through zz at error level.
     */
    public static void e(String tag, String txt) {
        if (!DEBUG) {
            return;
        }
        Log.e("STV_SDK", tag+":" + txt);
        zz(tag, txt, "e");
    }

    public static void hzw(String txt) {
        if (!DEBUG) return;
        Log.e("hzw", txt);
    }

    public static void i(String tag, String txt) {
        if (!DEBUG) {
            return;
        }
        Log.i("STV_SDK", tag+":" + txt);
    }

    /**
     * Creates the instance on first call. FileUtil.delete calls this before logging.
     */
    public static LOG self() {
        if(instance==null)
            instance = new LOG();
        return instance;
    }

    /**
     * Logs only txt, so the tag argument does not appear in the output.
     */
    public static void v(String tag, String txt) {
        if (!DEBUG) {
            return;
        }
        Log.v("STV_SDK",  txt);
    }

    public static void w(String tag, String txt) {
        if (!DEBUG) {
            return;
        }
        Log.w("STV_SDK", tag+":" + txt);
    }

    public static void zz(String tag, String txt) {
        if (!DEBUG) {
            return;
        }
        zz(tag, txt, "d");    
    }
    
    /**
     * Matches the level ignoring case, so "D" and "d" both log at debug. Any other value logs an
     * error line with the tag but without txt.
     */
    public static void zz(String tag, String txt, String logLevel) {
        if (!DEBUG) {
            return;
        }
        if (logLevel.equalsIgnoreCase("d")) {
            Log.d("zz", tag + "|||" + txt);
        } else if (logLevel.equalsIgnoreCase("i")) {
            Log.i("zz", tag + "|||" + txt);    
        } else if (logLevel.equalsIgnoreCase("w")) {
            Log.w("zz", tag + "|||" + txt);    
        }  else if (logLevel.equalsIgnoreCase("e")) {
            Log.e("zz", tag + "|||" + txt);    
        }else {
            Log.e("zz", tag + " invalid log level");
        }
    }
}
