/*
 * Implements the host-side ILightPlay by forwarding calls through reflection to an SDK object
 * loaded from a plugin. One of init or either initSDK overload has to run first. Each asks
 * PluginBridge to load the plugin. When the load reports code 0, it stores the bridge's sdk object
 * in sdkInstance, calls the plugin's own init method and hands it the plugin Resources. The
 * getter, async and hide methods each check isSdkReady, look up the same-named method on
 * sdkInstance on every call, invoke it and convert the result. Callback arguments are wrapped in
 * proxies of the plugin's own listener interfaces, and enum results are mapped back to host enums
 * by constant name.
 */
package com.draletro.impl.proxy;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.loader.PluginResources;
import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.APIFactory;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.NetworkPriority;
import com.draletro.play.sdk.OnAsyncTaskCallback;
import com.draletro.play.sdk.OnLocationListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnResultCallBack;
import com.draletro.play.sdk.OnWebAddressCallBack;
import com.draletro.play.sdk.PlayQualityLevel;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * ILightPlay 接口代理类。
 * <p>
 * 通过反射把调用转发给插件中的真实 SDK 实例；
 * 对于 Callback 类参数（{@link OnResultCallBack} 等）则使用插件侧的监听接口类型
 * 创建对应的动态代理，以避免跨类加载器接口不匹配的问题。
 * </p>
 * <p>
 * 本类通过 {@link PluginBridge} 进行插件的类加载与反射调用，
 * 通过 {@link ReflectionHelper} 创建跨类加载器的动态代理。
 * </p>
 *
 * @see PluginBridge
 * @see ReflectionHelper
 */
public final class LightPlayProxy implements ILightPlay {

    /** 插件桥接实例，封装了 SDK 类加载与方法反射调用。 */
    public final PluginBridge reflector = PluginBridge.getInstance();

    public ArrayList statusExListeners;

    public ArrayList logListeners;

    /** 预处理完成监听器。 */
    public OnPlayPreparedListener playPreparedListener;

    /** 串流参数监听器。 */
    public OnPlayStreamParamsListener streamParamsListener;

    /** 真实 SDK 实例，插件加载成功后赋值。 */
    public Object sdkInstance;

    /**
     * Shows the pattern used by the no-argument getters. The method is looked up by name on
     * sdkInstance on each call with no parameter types, invoked, and its result cast to the host
     * return type. Both the not-ready case and a method missing from the plugin give null here;
     * the second is also logged.
     */
    @Override
    public final String getGameDataLogAddress() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getGameDataLogAddress", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getGameDataLogAddress] can not be found");
        }
        // The cast works only if the plugin returns a String or null; any other object type throws
        // ClassCastException in the host.
        return (String) result;
    }

    /**
     * Shows the pattern used by the callback methods: load the plugin-side listener interface,
     * wrap the host callback in a proxy of that interface, then find and invoke the plugin method
     * whose signature names the plugin interface.
     */
    @Override
    public final void getLocation(final OnLocationListener callback) {
        if (!isSdkReady()) return;

        // The plugin declares its parameter with its own copy of the listener interface, loaded by
        // the plugin class loader. The host OnLocationListener is a different Class, so it can't
        // be passed as is.
        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnLocationListener");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getLocation: com.draletro.play.api.OnLocationListener not found ");
            // On this early return nothing is forwarded, and the host callback is never called, so
            // the caller gets no result at all.
            return;
        }
        // The proxy implements the plugin interface and is built in the plugin class loader, so
        // the plugin sees a matching type while calls land on the host callback object.
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        // The parameter-type array must hold the plugin-side interface class, not the host one, or
        // the lookup won't match the plugin's declared signature.
        Method method = PluginBridge.findMethod(
                sdkInstance, "getLocation", new Class<?>[]{tgtCallbackCls});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getLocation] can not be found");
        }
    }

    /**
     * Returns 0 when the SDK isn't ready, when the method can't be found, and when the plugin
     * returns null.
     */
    @Override
    public final int getMaxTotalVPad() {
        if (!isSdkReady()) return 0;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getMaxTotalVPad", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getMaxTotalVPad] can not be found");
        }
        // A non-null result is cast to Integer and unboxed. For example, a plugin value of 4
        // returns 4, and null returns 0.
        return result == null ? 0 : (Integer) result;
    }

    /**
     * Follows the callback pattern with a leading boolean, so the lookup lists boolean.class
     * before the plugin-side OnWebAddressCallBack class.
     */
    @Override
    public final void getMiniProgramParamsAsync(
            final boolean allowRetry, final OnWebAddressCallBack callback) {
        if (!isSdkReady()) return;

        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getMiniProgramParamsAsync: com.draletro.play.api.OnWebAddressCallBack not found ");
            return;
        }
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        Method method = PluginBridge.findMethod(
                sdkInstance, "getMiniProgramParamsAsync",
                new Class<?>[]{boolean.class, tgtCallbackCls});
        if (method != null) {
            // The primitive allowRetry is autoboxed into the Object array; the lookup still uses
            // boolean.class to match the plugin's primitive parameter.
            PluginBridge.invoke(sdkInstance, method, new Object[]{allowRetry, proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getMiniProgramParamsAsync] can not be found");
        }
    }

    /**
     * Falls back to Normal both before the SDK is ready and when no result comes back.
     */
    @Override
    public final NetworkPriority getNetworkPriority() {
        if (!isSdkReady()) return NetworkPriority.Normal;
        // 跨类加载器枚举转换：取 name() 后在宿主侧 valueOf
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getNetworkPriority", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getNetworkPriority] can not be found");
        }
        // Enums loaded by the plugin's class loader are not the host's enum type, so the constant
        // is matched by name. If the host NetworkPriority has no constant with that name, valueOf
        // throws IllegalArgumentException. A missing method or a null result gives Normal.
        return result == null ? NetworkPriority.Normal : NetworkPriority.valueOf(((Enum<?>) result).name());
    }

    /**
     * Before the SDK is ready this gives an empty string. After that, a missing method or a null
     * plugin result gives null, so callers can see either value.
     */
    @Override
    public final String getQrcodeAddress() {
        if (!isSdkReady()) return "";
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getQrcodeAddress", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getQrcodeAddress] can not be found");
        }
        return (String) result;
    }

    /**
     * Uses the same by-name enum mapping as getNetworkPriority but returns null instead of a
     * default. For example, a plugin constant named X maps to PlayQualityLevel.X, and valueOf
     * throws if the host enum has no such name.
     */
    @Override
    public final PlayQualityLevel getQuality() {
        if (!isSdkReady()) return null;
        // 跨类加载器枚举转换：取 name() 后在宿主侧 valueOf
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getQuality", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getQuality] can not be found");
        }
        return result == null ? null : PlayQualityLevel.valueOf(((Enum<?>) result).name());
    }

    /**
     * Returns a two-element array of zeros only in the not-ready case. Once ready, the plugin's
     * array is cast and returned directly, and a missing method yields null.
     */
    @Override
    public final int[] getRealVideoSize() {
        if (!isSdkReady()) return new int[]{0, 0};
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getRealVideoSize", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getRealVideoSize] can not be found");
        }
        return (int[]) result;
    }

    /**
     * Same Integer handling as getMaxTotalVPad: null or not ready gives 0.
     */
    @Override
    public final int getRetrievedTime() {
        if (!isSdkReady()) return 0;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getRetrievedTime", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getRetrievedTime] can not be found");
        }
        return result == null ? 0 : (Integer) result;
    }

    /**
     * Forwards the target directory and file name unchanged; the result is delivered only through
     * the proxied OnResultCallBack.
     */
    @Override
    public final void getScreenShotFile(
            final String dir, final String fileName, final OnResultCallBack callback) {
        if (!isSdkReady()) return;

        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnResultCallBack");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getScreenShotFile: com.draletro.play.api.OnResultCallBack not found ");
            return;
        }
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        Method method = PluginBridge.findMethod(
                sdkInstance, "getScreenShotFile",
                new Class<?>[]{String.class, String.class, tgtCallbackCls});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{dir, fileName, proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getScreenShotFile] can not be found");
        }
    }

    /**
     * The session id is passed through unchanged, and the answer comes back through the proxied
     * OnAsyncTaskCallback rather than a return value.
     */
    @Override
    public final void getSessionTimeout(final String sessionId, final OnAsyncTaskCallback callback) {
        if (!isSdkReady()) return;

        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnAsyncTaskCallback");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getSessionTimeout: com.draletro.play.api.OnAsyncTaskCallback not found ");
            return;
        }
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        Method method = PluginBridge.findMethod(
                sdkInstance, "getSessionTimeout",
                new Class<?>[]{String.class, tgtCallbackCls});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{sessionId, proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getSessionTimeout] can not be found");
        }
    }

    /**
     * SurfaceView and Vibrator are Android framework classes shared by the host and plugin class
     * loaders, so unlike enums and listeners they can be cast directly.
     */
    @Override
    public final SurfaceView getStreamView() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getStreamView", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getStreamView] can not be found");
        }
        return (SurfaceView) result;
    }

    @Override
    public final String getUploadImageUrl() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getUploadImageUrl", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getUploadImageUrl] can not be found");
        }
        return (String) result;
    }

    @Override
    public final String getUuId() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getUuId", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getUuId] can not be found");
        }
        return (String) result;
    }

    /**
     * Before the SDK is ready a fixed version string is returned. Once ready, the plugin's string
     * is returned, or null if the method can't be found.
     */
    @Override
    public final String getVersion() {
        if (!isSdkReady()) return "6.63";
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getVersion", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getVersion] can not be found");
        }
        return (String) result;
    }

    @Override
    public final Vibrator getVibrator() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getVibrator", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getVibrator] can not be found");
        }
        return (Vibrator) result;
    }

    /**
     * Nothing is returned and no callback is passed, so this only triggers the plugin method.
     */
    @Override
    public final void getVolumeAsync() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "getVolumeAsync", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getVolumeAsync] can not be found");
        }
    }

    /**
     * Has the same shape as getMiniProgramParamsAsync with a second boolean. The two flags are
     * passed in declaration order, allowRetry then allowCache.
     */
    @Override
    public final void getWebAddressAsync(
            final boolean allowRetry, final boolean allowCache, final OnWebAddressCallBack callback) {
        if (!isSdkReady()) return;

        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getWebAddressAsync: com.draletro.play.api.OnWebAddressCallBack not found ");
            return;
        }
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        Method method = PluginBridge.findMethod(
                sdkInstance, "getWebAddressAsync",
                new Class<?>[]{boolean.class, boolean.class, tgtCallbackCls});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{allowRetry, allowCache, proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getWebAddressAsync] can not be found");
        }
    }

    @Override
    public final String getWebGamePadAddress() {
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getWebGamePadAddress", null);
        if (method != null) {
            result = PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getWebGamePadAddress] can not be found");
        }
        return (String) result;
    }

    /**
     * Mirrors getWebAddressAsync exactly except for the plugin method name, including loading the
     * same OnWebAddressCallBack interface.
     */
    @Override
    public final void getWebTouchAddressAsync(
            final boolean allowRetry, final boolean allowCache, final OnWebAddressCallBack callback) {
        if (!isSdkReady()) return;

        Class<?> tgtCallbackCls = reflector.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        if (tgtCallbackCls == null) {
            Log.e("SDKProxy", "getWebTouchAddressAsync: com.draletro.play.api.OnWebAddressCallBack not found ");
            return;
        }
        Object proxiedCallback = ReflectionHelper.createProxy(
                reflector.classLoader, tgtCallbackCls, callback
        );
        Method method = PluginBridge.findMethod(
                sdkInstance, "getWebTouchAddressAsync",
                new Class<?>[]{boolean.class, boolean.class, tgtCallbackCls});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{allowRetry, allowCache, proxiedCallback});
        } else {
            Log.e("Invoke Error", "error: method[getWebTouchAddressAsync] can not be found");
        }
    }

    /**
     * Forwards one primitive flag; the lookup uses boolean.class to match the plugin signature.
     */
    @Override
    public final void hideParentView(final boolean isHide) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "hideParentView", new Class<?>[]{boolean.class});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{isHide});
        } else {
            Log.e("Invoke Error", "error: method[hideParentView] can not be found");
        }
    }

    /**
     * Same single-boolean forwarding as hideParentView, targeting the plugin's hideSystemMouse.
     */
    @Override
    public final void hideSystemMouse(final boolean isHide) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "hideSystemMouse", new Class<?>[]{boolean.class});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{isHide});
        } else {
            Log.e("Invoke Error", "error: method[hideSystemMouse] can not be found");
        }
    }

    /**
     * Loads the plugin with a bundle of credentials. Only when loading reports code 0 does it call
     * the plugin's eight-argument init and then setResource. The caller's callback receives the
     * load result code and text in every case, so callback must not be null.
     */
    @Override
    public final void init(
            final Context context, final String appId, final String accessKey,
            final String channel, final String accessKeySecret, final String appUserId,
            final String browserUA, final boolean enableLog,
            final ILightPlay.InitCallback callback) {
        // The load bundle carries only these four values. channel, browserUA and enableLog reach
        // the plugin only through its init call below.
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", accessKey);
        bundle.putString("appUserId", appUserId);
        bundle.putString("accessKeySecret", accessKeySecret);
        bundle.putString("appId", appId);

        // The application context is used for loading, while the plugin's init receives the
        // caller's context as given.
        reflector.load(context.getApplicationContext(), bundle, new ILightPlay.InitCallback() {
            @Override
            public void onResult(final int retCode, final String retDesc) {
                if (retCode == 0) {
                    // Each forwarding method uses sdkInstance as its reflection target, so it is
                    // assigned before the plugin init and setResource calls that follow.
                    sdkInstance = reflector.sdk;
                    Method method = PluginBridge.findMethod(
                            sdkInstance, "init",
                            new Class<?>[]{
                                    Context.class, String.class, String.class, String.class,
                                    String.class, String.class, String.class, boolean.class
                            });
                    if (method != null) {
                        PluginBridge.invoke(sdkInstance, method, new Object[]{
                                context, appId, accessKey, channel,
                                accessKeySecret, appUserId, browserUA, enableLog
                        });
                    } else {
                        Log.e("Invoke Error", "error: method[init] can not be found");
                    }
                    // setResource runs after init and hands the plugin the Resources held by
                    // PluginResources together with a fixed string.
                    Method setResource = PluginBridge.findMethod(
                            sdkInstance, "setResource",
                            new Class<?>[]{Resources.class, String.class});
                    if (setResource != null) {
                        PluginBridge.invoke(sdkInstance, setResource,
                                new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }
                }
                // Runs for every retCode. On success it runs only after the plugin init and
                // setResource calls, so the caller is notified after the plugin has been set up.
                callback.onResult(retCode, retDesc);
            }
        });
    }

    /**
     * Takes no callback and does not load the plugin, so sdkInstance stays as it was.
     */
    @Override
    public final void initAuth(
            final Context context, final String authKey, final String authSecret,
            final String userId, final String token, final long expireTime,
            final String extra, final String channel, final String deviceId, final boolean enableLog) {
        // 不转发到插件
    }

    /**
     * Uses the caller's bundle both for loading and as the argument to the plugin's initSDK, so
     * changes made here show up in the caller's Bundle object.
     */
    @Override
    public final void initSDK(
            final Context context, final Bundle bundle,
            final ILightPlay.InitCallback callback) {
        reflector.load(context.getApplicationContext(), bundle, new ILightPlay.InitCallback() {
            @Override
            public void onResult(final int retCode, final String retDesc) {
                Logger.logDebug("SDKProxy", "initSDK retCode: " + retCode);
                if (retCode == 0) {
                    // liteVer is added only after a successful load, so load sees the bundle
                    // without it while the plugin's initSDK sees it with it.
                    bundle.putString("liteVer", APIFactory.getLiteVersion());
                    sdkInstance = reflector.sdk;
                    Method method = PluginBridge.findMethod(
                            sdkInstance, "initSDK",
                            new Class<?>[]{Context.class, Bundle.class});
                    if (method != null) {
                        // Unlike init, this passes the application context to the plugin as well.
                        PluginBridge.invoke(sdkInstance, method,
                                new Object[]{context.getApplicationContext(), bundle});
                    } else {
                        Log.e("Invoke Error", "error: method[initSDK] can not be found");
                    }
                    Method setResource = PluginBridge.findMethod(
                            sdkInstance, "setResource",
                            new Class<?>[]{Resources.class, String.class});
                    if (setResource != null) {
                        PluginBridge.invoke(sdkInstance, setResource,
                                new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }
                }
                callback.onResult(retCode, retDesc);
            }
        });
    }

    /**
     * Checks the plugin path before loading. An unusable path gives code 107 with a reason text,
     * without loading. Otherwise it records the path and then performs the same load, initSDK and
     * setResource sequence as the two-argument initSDK.
     */
    @Override
    public final void initSDK(
            final Context context, final Bundle bundle, final String pluginDexPath,
            final ILightPlay.InitCallback callback) {
        int retCode;
        String retDesc;
        // TextUtils.isEmpty covers both null and an empty string. For example, "" reports code 107
        // with "path is null or empty".
        if (TextUtils.isEmpty(pluginDexPath)) {
            retCode = 107;
            retDesc = "path is null or empty";
        } else {
            // Only the existence of the file at pluginDexPath is checked.
            File soFile = new File(pluginDexPath);
            // For example, a path naming a file that doesn't exist reports code 107 with "file not
            // exists".
            if (!soFile.exists()) {
                retCode = 107;
                retDesc = "file not exists";
            } else {
                // These static LibPaths fields are set before load is called, and they are set
                // even if the load then fails.
                LibPaths.sdkReady = true;
                LibPaths.pluginDexPath = pluginDexPath;
                reflector.load(context.getApplicationContext(), bundle, new ILightPlay.InitCallback() {
                    @Override
                    public void onResult(final int retCode, final String retDesc) {
                        // The callback's retCode and retDesc shadow the outer local variables of
                        // the same name, so the values passed on here are the loader's, not the
                        // path-check ones.
                        Logger.logDebug("SDKProxy", "initSDK retCode: " + retCode);
                        if (retCode == 0) {
                            bundle.putString("liteVer", APIFactory.getLiteVersion());
                            sdkInstance = reflector.sdk;
                            Method method = PluginBridge.findMethod(
                                    sdkInstance, "initSDK",
                                    new Class<?>[]{Context.class, Bundle.class});
                            if (method != null) {
                                PluginBridge.invoke(sdkInstance, method,
                                        new Object[]{context.getApplicationContext(), bundle});
                            } else {
                                Log.e("Invoke Error", "error: method[initSDK] can not be found");
                            }
                            Method setResource = PluginBridge.findMethod(
                                    sdkInstance, "setResource",
                                    new Class<?>[]{Resources.class, String.class});
                            if (setResource != null) {
                                PluginBridge.invoke(sdkInstance, setResource,
                                        new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                            } else {
                                Log.e("Invoke Error", "error: method[setResource] can not be found");
                            }
                        }
                        callback.onResult(retCode, retDesc);
                    }
                });
                // Returning here skips the final notification below, so the caller's callback runs
                // once, from the load callback, on this path.
                return;
            }
        }
        // Reached only on the two path failures, and the callback runs before this method returns.
        callback.onResult(retCode, retDesc);
    }
}
