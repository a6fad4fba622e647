/*
 * Calls the plugin makes back into the host. They cover an Observable of host events, logout and
 * exit, messages passed on to the game, and login and third-party login results. They also cover
 * payment results and analytics events.
 */
package com.lordalia.ysdk.bridge;

import java.util.Map;
import java.util.Observable;

/**
 * 宿主提供给插件的回调接口
 */
public interface SDKInterface {
    Observable getEventObservable();

    void logout();

    void onPluginMessage(String message);

    void thirdLogin(int wxappType, String openid, int is_guest, int sex, int operator, String nickname, String headimgurl);

    void thirdLoginComplete(boolean flag);

    void onEventValue(String eventid, String label, Map<String, String> mapAattributes, int acc);

    void onExit();

    void logoutSuccess();

    void logoutFailed();

    void loginCompleted(int type, String token, String userName, int uuidInt, int vMacNum);

    void loginFailed(int errorCode, String token);

    void payCallBack(int type, int result, String orderId);
}
