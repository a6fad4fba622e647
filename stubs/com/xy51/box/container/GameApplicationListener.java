package com.xy51.box.container;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lordalia.pay.virtual.IApplicationListener;

/**
 * Stand-in for the game's Application listener (named by meta-data XY_APPLICATION_PROXY_NAME):
 * it logs the three calls it gets.
 */
public class GameApplicationListener implements IApplicationListener {
    private static final String TAG = "GameApplication";

    @Override
    public void onProxyAttachBaseContext(Context base) {
        Log.i(TAG, "onProxyAttachBaseContext " + base.getPackageName());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onProxyConfigurationChanged " + newConfig.orientation);
    }

    @Override
    public void onProxyCreate() {
        Log.i(TAG, "onProxyCreate");
    }
}
