/*
 * Base for SDK callbacks. It takes the event observable from SDKCore, passes plugin messages to
 * native code, sends event values to UMEvent with the stored context, and leaves the login and
 * logout callbacks empty.
 */
package com.lordalia.ysdk.business;

import android.content.Context;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.core.SDKCore;

import java.util.Map;
import java.util.Observable;

public abstract class SDKCallback implements SDKInterface {
	private Context mContext;

	public SDKCallback(Context context) {
		this.mContext = context;
	}

	@Override
	public Observable getEventObservable() {
		return SDKCore.getEventObservable();
	}

	@Override
	public void logout() {
	}

	@Override
	public void onPluginMessage(String message) {
		try {
			// Any Throwable is caught, so an UnsatisfiedLinkError while the native library is not
			// loaded is only printed.
			SdkHelper.nativeAndroidMessage(message);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void thirdLogin(int wxappType, String openid, int is_guest, int sex, int operator, String nickname, String headimgurl) {
	}

	@Override
	public void thirdLoginComplete(boolean flag) {
	}

	@Override
	public void onEventValue(String eventid, String label, Map<String, String> mapAattributes, int acc) {
		UMEvent.onEventValue(mContext, eventid, label, mapAattributes, acc);
	}

}
