/*
 * Public entry point of the SDK, covering lifecycle, login, payment, scene, role and exit calls.
 * getInstance delegates to YTSSDKImpl.getInstance, so callers only see this abstract type. Most
 * results come back through the nested callback interfaces. Each one reports success with a
 * Bundle, or failure with an integer code and a message.
 */
package com.lordalia.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lordalia.ysdk.model.GameAccount;

import java.util.Map;

/**
 * 描    述： sdk 对外提供 API，实现见 YTSSDKImpl
 */
public abstract class YTSSDK {

    public static YTSSDK getInstance() {
        return YTSSDKImpl.getInstance();
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void init(Application application);

    /**
     * LaunchCallback also declares logout success and failure methods, so one object handles both
     * the launch result and logout outcomes.
     */
    public abstract void launch(Activity activity, LaunchCallback launchCallback);

    public abstract void login(ResultCallback callback);

    public abstract void onSceneChange(String scene);

    public abstract void pay(Map<String, String> params, PayCallback callback);

    public abstract Intent getCPMainActivity();

    public abstract void exit();

    public abstract void logout();

    public abstract void setOnExitListener(ResultCallback callback);

    public abstract void setOnPluginMessageCallback(OnPluginMessageCallback callback);

    public abstract void roleCreate(GameAccount gameAccount);

    public abstract void setGameAccount(GameAccount gameAccount);

    /**
     * Two overloads name the game's main activity, either by class name string or by Class object.
     */
    public abstract void setCPMainActivity(String className);

    public abstract void setCPMainActivity(Class<?> mainActivity);

    /**
     * 登录、退出回调
     */
    public interface ResultCallback {
        void onSuccess(Bundle bundle);

        void onFailure(int code, String msg);
    }

    /**
     * 支付回调
     */
    public interface PayCallback {
        void onSuccess(Bundle bundle);

        void onFailure(int code, String msg);
    }

    /**
     * 启动及注销回调
     */
    public interface LaunchCallback {
        void onComplete(boolean success);

        void onLogoutSuccess(Bundle bundle);

        void onLogoutFailure(int code, String msg);
    }

    /**
     * 插件透传给游戏的消息
     */
    public interface OnPluginMessageCallback {
        void onPluginMessage(String message);
    }
}
