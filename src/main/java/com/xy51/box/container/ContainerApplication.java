/*
 * Forwards the application's lifecycle calls to one ProxyApplication built with this object, each
 * call after the matching super call.
 */
package com.xy51.box.container;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lordalia.ysdk.business.ProxyApplication;

/**
 * 容器应用的 Application：把生命周期交给 ProxyApplication
 */
public class ContainerApplication extends Application {
    private final ProxyApplication proxyApplication = new ProxyApplication(this);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before the proxy sees it.
        proxyApplication.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxyApplication.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxyApplication.onConfigurationChanged(newConfig);
    }
}
