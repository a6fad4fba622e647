/*
 * Receives the Application events forwarded to the game's proxy: base context attach,
 * configuration change and creation.
 */
package com.lordalia.pay.virtual;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的 Application 代理，类名写在 meta-data XY_APPLICATION_PROXY_NAME
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyCreate();
}
