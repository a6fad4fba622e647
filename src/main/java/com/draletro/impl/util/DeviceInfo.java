/*
 * Reads the Android ID and a coarse network type from the platform, returning the public static
 * fallback strings when the Context is null.
 */
package com.draletro.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public final class DeviceInfo {
    public static String defaultAndroidId = "";
    public static String fallbackResolution = "";
    public static String fallbackNetworkType = "";

    public static String getAndroidId(Context context) {
        return context == null ? defaultAndroidId : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return fallbackNetworkType;
        } else {
            // State codes: 1 stays for no connection or an unrecognised type, 2 marks a connected
            // mobile network and 3 a connected Wi-Fi network. A mobile connection is always
            // reported as 4G whatever its generation, and anything else, for example Ethernet, as
            // other.
            byte netWorkState = 1; //未知网络
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netWorkState = 3;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netWorkState = 2;
                }
            }
            if (netWorkState == 3) {
                return "wifi";
            } else if (netWorkState == 2) {
                return "4G";
            } else {
                return "other";
            }
        }
    }
}
