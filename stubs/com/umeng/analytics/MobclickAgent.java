package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics SDK (not served here): records what it is given in the log, no network.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.i(TAG, "onEventValue " + eventId + " " + map + " " + du);
    }
}
