/*
 * Sends an event through SDKInterface.onEventValue with an empty label and a fresh empty attribute
 * map; the form without a value passes 0.
 */
package com.lordalia.ysdk.constant;

import com.lordalia.ysdk.bridge.SDKInterface;

import java.util.HashMap;

/**
 * 下载、更新的统计事件，经 SDKInterface 上报；没有 SDKInterface 时不上报
 */
public class UMEventKey {

    public static void onEvent(SDKInterface sdkInterface, String eventId) {
        onEvent(sdkInterface, eventId, 0);
    }

    public static void onEvent(SDKInterface sdkInterface, String eventId, int value) {
        if (sdkInterface != null) {
            sdkInterface.onEventValue(eventId, "", new HashMap<String, String>(), value);
        }
    }
}
