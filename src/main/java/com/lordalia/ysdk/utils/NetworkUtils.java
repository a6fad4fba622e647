/*
 * Classifies device connectivity through ConnectivityManager. getNetworkState tests in priority
 * order: no usable active network, then connected Ethernet, then connected Wi-Fi, then the mobile
 * subtype mapped to 2G or 3G, falling back to AVAILABLE. hasNetwork reduces that result to a
 * boolean, and getNetworkDetailState returns the active network's type name and extra info.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	public enum NetworkState {
		NETWORN_NONE(0), NETWORN_WIFI(1), TWO_G(2), THREE_G(3), AVAILABLE(4), ETHERNET(5);
		/**
		 * Numeric code given to each state, from 0 for NETWORN_NONE to 5 for ETHERNET.
		 */
		public int mValut;

		private NetworkState(int value) {
			mValut = value;
        }
	}

	/**
	 * Returns a two-element array that stays null in both slots when there is no active network or
	 * it is not CONNECTED. Wi-Fi gets "" in the second slot, and any other type gets
	 * getExtraInfo().
	 */
	public static String[] getNetworkDetailState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String[] networkInfo = new String[2];
		if (info == null) {
            return networkInfo;
        }

		NetworkInfo.State state = info.getState();

		if (NetworkInfo.State.CONNECTED == state) {
			String typeName = info.getTypeName().toUpperCase();
			if ("WIFI".equals(typeName)) {
                networkInfo[0] = info.getTypeName();
                networkInfo[1] = "";
			} else {
                networkInfo[0] = info.getTypeName();
                networkInfo[1] = info.getExtraInfo();
			}
		}
		return networkInfo;
	}

	public static NetworkState getNetworkState(Context context) {
        // A null context returns null, not NETWORN_NONE.
        if (context == null) {
            return null;
        }
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return NetworkState.NETWORN_NONE;
		}

		// Ethernet is tested before Wi-Fi, so a device connected to both reports ETHERNET.
		NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		if (ethernetInfo != null) {
			if (ethernetInfo.getState() == NetworkInfo.State.CONNECTED) { return NetworkState.ETHERNET; }
		}

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			return NetworkState.NETWORN_WIFI;
		}
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// An active network exists here but is neither Ethernet nor Wi-Fi, so the absence of
		// mobile info yields AVAILABLE.
		if (mobileInfo == null) {
			return NetworkState.AVAILABLE;
		}

		// Any subtype not listed, such as NETWORK_TYPE_LTE, falls through to AVAILABLE.
		switch (mobileInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NetworkState.TWO_G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return NetworkState.THREE_G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return NetworkState.AVAILABLE;
		}
	}

	/**
	 * Returns true for every result other than NETWORN_NONE.
	 */
	public static boolean hasNetwork(Context context) {
		NetworkState state = getNetworkState(context);
		if (state == NetworkState.NETWORN_NONE) {
			return false;
		}
		return true;
	}
}
