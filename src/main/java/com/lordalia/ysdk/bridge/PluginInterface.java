/*
 * Contract the plugin exposes to the host. It forwards Activity lifecycle events with a Context,
 * and passes on activity results. It also has entry points for scanning, a BaseResp login
 * response, third-party payment completion and a TV mode flag.
 */
package com.lordalia.ysdk.bridge;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 插件提供给宿主的接口，由 Launcher.launch 返回
 */
public interface PluginInterface {
    void onResume(Context context);

    void onStart(Context context);

    void onStop(Context context);

    void onPause(Context context);

    void onDestroy(Context context);

    void onKillProcess(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startScanner(String... uid);

    void requsetWxLoginInfo(Context context, BaseResp baseResp);

    void thirdPayComplete(String order_sn, String price, boolean desc);

    void setIsTvOpt(boolean isTvOpt);
}
