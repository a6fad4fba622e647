/*
 * Static wrappers for analytics. onEvent reports an event id to both MobclickAgent and
 * TalkingDataGA. onEventValue sends a valued event with attributes to MobclickAgent only.
 * setTalkingDataAccount registers the device UUID from Global as the account.
 */
package com.lordalia.ysdk.business;

import android.content.Context;

import com.lordalia.ysdk.utils.Global;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件，同时上报友盟与 TalkingData
 */
public class UMEvent {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        TalkingDataGA.onEvent(eventId);
    }

    /**
     * label 不为空时放入属性 "label"
     */
    public static void onEventValue(Context context, String eventId, String label, Map<String, String> attributes, int acc) {
        // The attributes are copied, so adding label never changes the caller's map; a null map
        // becomes an empty one.
        Map<String, String> map = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
        if (label != null && !label.isEmpty()) {
            map.put("label", label);
        }
        MobclickAgent.onEventValue(context, eventId, map, acc);
    }

    public static void setTalkingDataAccount(Context context) {
        TDGAAccount.setAccount(Global.getUUID(context));
    }
}
