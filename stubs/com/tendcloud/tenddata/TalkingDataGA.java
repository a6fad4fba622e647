package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's game analytics SDK (not served here): records what it is given in the log, no network.
 */
public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }
}
