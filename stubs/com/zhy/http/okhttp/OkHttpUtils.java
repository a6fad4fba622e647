package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Replacement for okhttputils (not served here): the calls the app makes, handed on to okhttp3,
 * with callbacks on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpClient okHttpClient;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static Handler getDelivery() {
        return mainHandler;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
