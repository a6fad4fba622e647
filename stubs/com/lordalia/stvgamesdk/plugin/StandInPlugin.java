/*
 * Registers on the host's event observable and answers each event JSON through SDKInterface with
 * fixed results. userLogin gets a guest sign-in built from the device UUID and a random token.
 * StvPayEvent always gets PAY_UNPAID. LogoutEventExit with data 0 exits, and any other value logs
 * out. OnSceneChangeEvent is echoed back as a scene plugin message. The key and touch interceptors
 * return false, and the lifecycle calls only log.
 */
package com.lordalia.stvgamesdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lordalia.ysdk.bridge.DispatchKeyEventInterceptor;
import com.lordalia.ysdk.bridge.DispatchTouchEventInterceptor;
import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.PluginInterface;
import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.utils.Global;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Stand-in for the SDK plugin (sign-in and billing are not rebuilt): it observes the host's
 * events and answers through SDKInterface. userLogin signs in a guest, StvPayEvent answers
 * unpaid, LogoutEventExit 0 exits and 1 logs out; the rest it logs.
 */
public class StandInPlugin implements PluginInterface, Observer {
    private static final String TAG = "StandInPlugin";
    /**
     * payCallBack result for an order that was not paid: no billing here.
     */
    public static final int PAY_UNPAID = -1;
    private final Activity activity;
    private final SDKInterface sdk;
    private final Observable events;

    StandInPlugin(LaunchParameter parameter) {
        activity = parameter.getActivity();
        sdk = parameter.getSdkInterface();
        events = sdk.getEventObservable();
        events.addObserver(this);
        parameter.setDispatchKeyEventInterceptor(new DispatchKeyEventInterceptor() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                Log.i(TAG, "dispatchKeyEvent " + event.getKeyCode());
                return false;
            }
        });
        parameter.setDispatchTouchEventInterceptor(new DispatchTouchEventInterceptor() {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                Log.i(TAG, "dispatchTouchEvent " + MotionEvent.actionToString(event.getAction()));
                return false;
            }
        });
    }

    Activity getActivity() {
        return activity;
    }

    void release() {
        events.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object json) {
        try {
            JSONObject event = new JSONObject((String) json);
            String name = event.optString("eventName");
            Log.i(TAG, "event " + json);
            if ("userLogin".equals(name)) {
                // a guest account: the device id names it, a new token each sign-in
                String uuid = Global.getUUID(activity);
                sdk.loginCompleted(0, java.util.UUID.randomUUID().toString(), "guest_" + uuid.substring(0, 8), uuid.hashCode(), 0);
            } else if ("StvPayEvent".equals(name)) {
                sdk.payCallBack(0, PAY_UNPAID, event.getJSONObject("data").optString("orderId"));
            } else if ("LogoutEventExit".equals(name)) {
                if (event.optInt("data") == 0) {
                    sdk.onExit();
                } else {
                    sdk.logoutSuccess();
                }
            } else if ("OnSceneChangeEvent".equals(name)) {
                sdk.onPluginMessage(new JSONObject().put("scene", event.optString("data")).toString());
            }
        } catch (Exception e) {
            Log.i(TAG, "event error " + e);
        }
    }

    @Override
    public void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart(Context context) {
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop(Context context) {
        Log.i(TAG, "onStop");
    }

    @Override
    public void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void startScanner(String... uid) {
        Log.i(TAG, "startScanner");
    }

    /**
     * Hands the WeChat answer to the game as a plugin message (no sign-in service here).
     */
    @Override
    public void requsetWxLoginInfo(Context context, BaseResp baseResp) {
        try {
            JSONObject message = new JSONObject().put("wxLogin", baseResp.errCode);
            if (baseResp instanceof SendAuth.Resp) {
                message.put("code", ((SendAuth.Resp) baseResp).code);
            }
            sdk.onPluginMessage(message.toString());
        } catch (Exception e) {
            Log.i(TAG, "requsetWxLoginInfo error " + e);
        }
    }

    @Override
    public void thirdPayComplete(String order_sn, String price, boolean desc) {
        Log.i(TAG, "thirdPayComplete " + order_sn);
    }

    @Override
    public void setIsTvOpt(boolean isTvOpt) {
        Log.i(TAG, "setIsTvOpt " + isTvOpt);
    }
}
