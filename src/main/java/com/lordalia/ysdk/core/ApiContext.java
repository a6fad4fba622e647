/*
 * Builds the common header map sent with platform requests. ApiContextBuilder collects the channel
 * and version fields. The private constructor adds appId, packageName and deviceId from the
 * Context, and replaces any null builder field with an empty string. The static getHeaders fills
 * the builder for the app itself. It takes the channel from ChannelUtils, uses an empty
 * versionName and takes the version code from DeviceState.
 */
package com.lordalia.ysdk.core;

import android.content.Context;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台接口的公共请求头：appId、channel、versionName、versionCode、packageName、deviceId
 */
public class ApiContext {
    private final Map<String, String> headers = new HashMap<>();

    private ApiContext(ApiContextBuilder builder) {
        Context context = builder.context;
        // appId comes from ApiConstant.getAppid, so a missing or non-numeric XY_APPID makes this
        // header "0".
        headers.put("appId", String.valueOf(ApiConstant.getAppid(context)));
        headers.put("packageName", context.getPackageName());
        headers.put("deviceId", Global.getUUID(context));
        headers.put("channel", nonNull(builder.channel));
        headers.put("versionName", nonNull(builder.versionName));
        headers.put("versionCode", nonNull(builder.versionCode));
    }

    /**
     * 应用自身的请求头
     */
    public static Map<String, String> getHeaders(Context context) {
        return new ApiContextBuilder(context)
                .channel(ChannelUtils.getXiaoYSDKChannel(context))
                .versionName("")
                .versionCode(String.valueOf(DeviceState.getVersionCode(context)))
                .build()
                .getHeaders();
    }

    /**
     * Returns the instance's own map rather than a copy, so changes made by the caller show up in
     * later reads.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Setters return the builder for chaining; fields left unset stay null until the constructor
     * turns them into empty strings.
     */
    public static class ApiContextBuilder {
        private final Context context;
        private String channel;
        private String versionName;
        private String versionCode;

        public ApiContextBuilder(Context context) {
            this.context = context;
        }

        public ApiContextBuilder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public ApiContextBuilder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public ApiContextBuilder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public ApiContext build() {
            return new ApiContext(this);
        }
    }
}
