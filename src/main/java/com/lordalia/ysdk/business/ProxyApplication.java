/*
 * Forwards an Application's lifecycle to a listener class named in the manifest meta-data under
 * "XY_APPLICATION_PROXY_NAME", then starts the SDK. attachBaseContext must run first: it records
 * the package name used to expand a relative class name, installs MultiDex and creates the
 * listener. onConfigurationChanged and onCreate forward only when that listener exists. onCreate
 * also initialises YTSSDK and registers a foreground/background logger.
 */
package com.lordalia.ysdk.business;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.lordalia.pay.virtual.IApplicationListener;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.utils.AppFrontBackHelper;

public class ProxyApplication {

	private static final String PROXY_NAME = "XY_APPLICATION_PROXY_NAME";
	private String DEFAULT_PKG_NAME;
	Application app;
	private IApplicationListener listener;

	private static Bundle getAppMetaDataBundle(PackageManager pkgMgr, String pkgName) {
		Bundle metaData = null;
		try {
			// A missing package is logged and yields null, as does a package with no meta-data.
			ApplicationInfo info = pkgMgr.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(),e);
		}
		return metaData;
	}

	/**
	 * 获取Application 中的meta标签数据
	 * 
	 * @param application
	 * @param key
	 * @return
	 */
	public static String getMetaData(Application application, String key) {
		Bundle metaData = getAppMetaDataBundle(application.getPackageManager(), application.getPackageName());
		// A missing key gives ""; a present key whose value is not a String makes Bundle.getString
		// return null.
		if (metaData != null && metaData.containsKey(key))
			return metaData.getString(key);
		return "";
	}

	public ProxyApplication(Application app) {
		this.app = app;
	}

	/**
	 * 初始化代理Application
	 */
	private IApplicationListener initProxyApplication() {
		String applictionClazz = getMetaData(app, PROXY_NAME);
		if (applictionClazz != null && !TextUtils.isEmpty(applictionClazz)) {
			// A leading "." makes the name relative to the package, so ".MyApp" in package
			// "com.a.b" becomes "com.a.b.MyApp".
			if (applictionClazz.startsWith(".")) {
				applictionClazz = DEFAULT_PKG_NAME + applictionClazz;
			}

			try {
				Class<?> listenerClass = Class.forName(applictionClazz);
				// The class needs an accessible no-argument constructor; a failed lookup or
				// construction is printed and the listener stays null.
				return (IApplicationListener) listenerClass.newInstance();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 代理生命周期
	 */

	public void attachBaseContext(Context base) {
		// Set before initProxyApplication runs, because it is needed to expand relative class
		// names.
		DEFAULT_PKG_NAME = base.getPackageName();
		// Installed before the listener is loaded and the SDK init runs, so that classes in
		// secondary dex files resolve.
		MultiDex.install(app);
		listener = initProxyApplication();
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	public void onCreate() {
		if (listener != null) {
			listener.onProxyCreate();
		}
		// SDK initialisation runs whether or not a listener was loaded, after the listener's own
		// onProxyCreate.
		YTSSDK.getInstance().init(app);
		new AppFrontBackHelper().register(app, new AppFrontBackHelper.OnAppStatusListener() {
			@Override
			public void onFront() {
				Log.i("info","前台");

			}

			@Override
			public void onBack() {
				Log.i("onBack","后台");
			}
		});
	}

}
