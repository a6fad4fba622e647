/*
 * Wraps one SharedPreferences file behind a process-wide instance; getInstance resolves to the
 * application context and reuses the instance while that context stays the same. Each save writes
 * a single key with apply, so the value can be read at once and reaches disk in the background.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sdk 的 SharedPreferences（文件 ysdk_preference），宿主与插件共用
 */
public class PreferenceUitl {
    private static final String FILE_NAME = "ysdk_preference";
    private static PreferenceUitl instance;
    private final Context mContext;
    private final SharedPreferences sp;

    private PreferenceUitl(Context context) {
        mContext = context;
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context, so an Activity and the Application share one instance.
     */
    public static synchronized PreferenceUitl getInstance(Context context) {
        // Falls back to the given context when it has no application context; a different resolved
        // context replaces the shared instance, so later callers read the file through the new
        // one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.mContext != app) {
            instance = new PreferenceUitl(app);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
