package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's common SDK (not served here): records what it is given in the log, no network.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static void preInit(Context context, String appkey, String channel) {
        Log.i(TAG, "preInit appkey=" + appkey + " channel=" + channel);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i(TAG, "submitPolicyGrantResult " + granted);
    }

    /**
     * In this stub init only logs and ignores pushSecret, whereas Umeng's init starts its SDK.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
