/*
 * Implements ILightPlay by passing each setter on to the SDK object held in sdkInstance. Each call
 * looks up a method of the same name by its parameter types through PluginBridge and invokes it
 * reflectively. Most setters first check isSdkReady and return quietly, or return false, when it
 * fails, and a missing target method is logged under the tag "Invoke Error" instead of thrown.
 * Local enum arguments are translated into the SDK's own enum classes, which are loaded by name
 * through the shared reflector. Callback setters wrap the host object in a java.lang.reflect.Proxy
 * built on the reflector's class loader and keep the host object in a field that the proxy reads
 * again on every callback.
 */
package com.draletro.impl.proxy;

import android.text.TextUtils;
import android.util.Log;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.Logger;
import com.draletro.play.sdk.ActionType;
import com.draletro.play.sdk.DevMode;
import com.draletro.play.sdk.DevType;
import com.draletro.play.sdk.FileTransferAction;
import com.draletro.play.sdk.GameType;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.LPEnv;
import com.draletro.play.sdk.LogAdapter;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayMode;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ILightPlay 的反射代理实现，API 调用通过 Java 反射转发到已加载的 SDK 实例。
 */
public final class LightPlayProxy implements ILightPlay {
    /**
     * 反射桥接实例，反射操作均通过它执行
     */
    public final PluginBridge reflector = PluginBridge.getInstance();
    /**
     * 通过反射加载到的 SDK 实例
     */
    public Object sdkInstance;

    public ArrayList logListeners;

    // ===== Callback Cache =====

    /**
     * 游戏数据回调监听器，SDK 向宿主回传游戏数据时通过此回调触发
     */
    public OnGameDataListener gameDataListener;
    /**
     * 流参数回调监听器
     */
    public OnPlayStreamParamsListener streamParamsListener;
    /**
     * 文件传输操作回调实现
     */
    public FileTransferAction fileTransferAction;

    public ArrayList webrtcSignalingCallbacks;
    /**
     * 宿主 App 注入的日志适配器，用于将 SDK 内部日志桥接到宿主日志系统
     */
    public LogAdapter logAdapter;

    /**
     * 设置屏幕亮度比例
     */
    @Override
    public final void setBrightnessRatio(float ratio) {
        // Without a ready SDK there is nothing to forward to, so the void setters drop the value
        // instead of caching it; calling this before the SDK is ready has no effect even after the
        // SDK becomes ready.
        if (!isSdkReady())
            return;
        // The field is read once into a local, so the lookup and the invoke below both act on the
        // same object even if sdkInstance is reassigned in between.
        Object reflectInstance = sdkInstance;
        // The lookup is keyed on the primitive float.class, so the SDK method that is found must
        // be declared with a primitive float parameter.
        Class[] paramTypes = new Class[]{
                float.class
        };
        // The argument array holds objects, so the float is boxed to a Float here and passed in
        // the same position as its type in paramTypes.
        Object[] paramValues = new Object[]{
                ratio
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setBrightnessRatio", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setBrightnessRatio] can not be found");
        }
    }

    /**
     * 设置云端 YUV 数据参数
     */
    @Override
    public final boolean setCloudYUVData(int width, int height, int format) {
        // A not-ready SDK reports false, which is the same answer the caller gets when the method
        // is missing or returns null.
        if (!isSdkReady())
            return false;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                int.class,
                int.class,
                int.class
        };
        Object[] paramValues = new Object[]{
                width, height, format
        };
        // result stays null when the method cannot be found, so the fallback at the return line is
        // taken.
        Object result = null;
        Method method = PluginBridge.findMethod(reflectInstance, "setCloudYUVData", paramTypes);
        if (method != null) {
            result = PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setCloudYUVData] can not be found");
        }
        // A null result maps to false; otherwise the value is cast to Boolean. For example, an SDK
        // return of Boolean.TRUE gives true, and a missing method gives false. A non-Boolean
        // return value would fail this cast.
        return result != null && (Boolean) result;
    }

    /**
     * 设置屏幕对比度比例
     */
    @Override
    public final void setContrastRatio(float ratio) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                float.class
        };
        Object[] paramValues = new Object[]{
                ratio
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setContrastRatio", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setContrastRatio] can not be found");
        }
    }

    /**
     * Builds a JSON document of the form {"ret":{"code":0,"msg":"success","info":""},"body":{...}}
     * and stores it as a string in the static LibPaths.libPath. It never checks isSdkReady or
     * touches sdkInstance, so it can be called before the SDK is loaded.
     */
    @Override
    public final void setCustomPluginJson(String version, String link, String md5) {
        JSONObject json = new JSONObject();
        JSONObject ret = new JSONObject();
        JSONObject body = new JSONObject();
        try {

            ret.put("code", 0);
            ret.put("msg", "success");
            ret.put("info", "");

            json.put("ret", ret);


            // The body copies the three arguments unchanged. For example, version "1.0", link "u"
            // and md5 "m" give body
            // {"key_name":"","md5":"m","url":"u","version":"1.0","LimitLiteVersion":"6.20"}; the
            // last value is fixed and does not depend on the arguments.
            body.put("key_name", "");
            body.put("md5", md5);
            body.put("url", link);
            body.put("version", version);
            body.put("LimitLiteVersion", "6.20");


            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is a static assignment, so every later call overwrites the previous value, and all
        // readers of LibPaths.libPath see the latest string.
        LibPaths.libPath = json.toString();


        Logger.logDebug("SDKProxy", "setCustomPluginJson=" + json);
    }

    /**
     * Forwards two ints in the order width, height; the SDK method is matched by that exact (int,
     * int) signature.
     */
    @Override
    public final void setCutoutSize(int width, int height) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                int.class,
                int.class
        };
        Object[] paramValues = new Object[]{
                width,
                height
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setCutoutSize", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setCutoutSize] can not be found");
        }
    }

    /**
     * 配置数据通道监控参数
     */
    @Override
    public final void setDataChannelMonitorConfig(int windowMs, int thresholdSec, int reportSec) {
        // The three ints are passed positionally in the order windowMs, thresholdSec, reportSec,
        // so the SDK method must declare them in the same order for the values to land correctly.
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                int.class,
                int.class,
                int.class
        };
        Object[] paramValues = new Object[]{
                windowMs, thresholdSec, reportSec
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDataChannelMonitorConfig", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDataChannelMonitorConfig] can not be found");
        }
    }

    @Override
    public final void setDecodeLowLatency(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDecodeLowLatency", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDecodeLowLatency] can not be found");
        }
    }

    @Override
    public final void setDevMode(DevMode mode) {
        if (!isSdkReady())
            return;
        // The SDK has its own DevMode enum, so the local constant is converted by position. This
        // works only while both enums declare their constants in the same order; for example, a
        // local ordinal of 1 selects devModes[1].
        Class devModeClass = reflector.loadClass("com.draletro.core.datacenter.DevMode");
        Object[] devModes = devModeClass.getEnumConstants();
        // An out-of-range ordinal drops the call silently. For example, if the SDK enum has 3
        // constants and mode.ordinal() is 3, nothing is invoked. A null mode throws at ordinal().
        if (devModes == null || mode.ordinal() >= devModes.length)
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                devModeClass
        };
        Object[] paramValues = new Object[]{
                devModes[mode.ordinal()]
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDevMode", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDevMode] can not be found");
        }
    }

    /**
     * Unlike setDevMode, the raw int is forwarded with no enum translation or range check.
     */
    @Override
    public final void setDevModeInt(int mode) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                int.class
        };
        Object[] paramValues = new Object[]{
                mode
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDevModeInt", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDevModeInt] can not be found");
        }
    }

    @Override
    public final void setDevType(DevType devType) {
        if (!isSdkReady())
            return;
        // The conversion is handed to getEnumConstant with the SDK class and the local constant;
        // no ordinal bounds check happens in this method.
        Class devTypeClass = reflector.loadClass("com.draletro.play.api.DevType");
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                devTypeClass
        };
        Object[] paramValues = new Object[]{
                getEnumConstant(devTypeClass, devType)
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDevType", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDevType] can not be found");
        }
    }

    @Override
    public final void setDirectDownloadMode(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setDirectDownloadMode", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setDirectDownloadMode] can not be found");
        }
    }

    /**
     * Matched on the primitive long signature; the value is boxed to a Long for the reflective
     * call.
     */
    @Override
    public final void setEntryUuid(long uuid) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                long.class
        };
        Object[] paramValues = new Object[]{
                uuid
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setEntryUuid", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setEntryUuid] can not be found");
        }
    }

    /**
     * 设置产品环境标识
     */
    @Override
    public final void setEnv(LPEnv env) {
        if (!isSdkReady())
            return;
        // Unlike setDevMode and setFrameRate, a missing SDK enum class is checked for here and
        // logged before returning.
        Class envClass = reflector.loadClass("com.draletro.play.api.LPEnv");
        if (envClass == null) {
            Log.e("SDKProxy", "setEnv: com.draletro.play.api.LPEnv not found ");
            return;
        }
        Object[] envs = envClass.getEnumConstants();
        // Same ordinal mapping as setDevMode: an ordinal beyond the SDK constant count ends the
        // call with no log.
        if (envs == null || env.ordinal() >= envs.length)
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                envClass
        };
        Object[] paramValues = new Object[]{
                envs[env.ordinal()]
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setEnv", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setEnv] can not be found");
        }
    }

    /**
     * 设置文件传输操作回调，SDK 的 onAction 回调经动态代理转发给它
     */
    @Override
    public final void setFileTransferAction(FileTransferAction fileTransferAction) {
        // This setter logs the not-ready case, so a dropped registration shows up in the log.
        if (!isSdkReady()) {
            Log.e("SDKProxy", "setFileTransferAction: isSDKLoaded fail ");
            return;
        }
        Class fileTransferActionClass = reflector.loadClass("com.draletro.play.api.FileTransferAction");
        if (fileTransferActionClass == null) {
            Log.e("SDKProxy", "setFileTransferAction: com.draletro.play.api.FileTransferAction not found ");
            return;
        }

        // The host object is stored before the proxy exists and before the SDK call, and the
        // handler reads this field on every callback. Each call registers a fresh proxy, and any
        // proxy already handed to the SDK also starts using the new object.
        this.fileTransferAction = fileTransferAction;
        Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{
                fileTransferActionClass
        }, new InvocationHandler() {
            @Override
            public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                // Every method invoked on the proxy passes through here. Only onAction reaches the
                // host, and only when a host object is stored; all other calls return null.
                Log.d("SDKProxy", "setFileTransferAction invoke : " + Arrays.toString(args));
                if (LightPlayProxy.this.fileTransferAction != null) {
                    if (TextUtils.equals(method.getName(), "onAction")) {
                        // 按 ordinal 把 SDK 侧的枚举映射为本地 ActionType
                        Method ordinal = args[0].getClass().getMethod("ordinal");
                        ordinal.setAccessible(true);
                        int value = (int) ordinal.invoke(args[0]);
                        // BEFORE_ALBUM_OPEN is the fallback. For example, an SDK ordinal of 2
                        // picks ActionType.values()[2], while an ordinal at or beyond the local
                        // constant count keeps the fallback.
                        ActionType actionType = ActionType.BEFORE_ALBUM_OPEN;
                        ActionType[] types = ActionType.values();
                        for (int i = 0; i < types.length; i++) {
                            if (value == i)
                                actionType = types[i];
                        }
                        // args[1] is passed through untouched, and the host's return value goes
                        // back to the SDK as the result of its onAction call.
                        return LightPlayProxy.this.fileTransferAction.onAction(actionType, args[1]);
                    }
                }
                return null;
            }
        });

        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                fileTransferActionClass
        };
        Object[] paramValues = new Object[]{
                proxy
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setFileTransferAction", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setFileTransferAction] can not be found");
        }
        // This line is logged after the invoke attempt whether or not the method was found.
        Log.d("SDKProxy", "setFileTransferAction: set success");
    }

    @Override
    public final void setFrameRate(PlayFrameRate frameRate) {
        if (!isSdkReady())
            return;
        // The PlayFrameRate class is used without a null check; the ordinal mapping below follows
        // the same rules as setDevMode.
        Class frameRateClass = reflector.loadClass("com.draletro.play.api.PlayFrameRate");
        Object[] frameRates = frameRateClass.getEnumConstants();
        if (frameRates == null || frameRate.ordinal() >= frameRates.length)
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                frameRateClass
        };
        Object[] paramValues = new Object[]{
                frameRates[frameRate.ordinal()]
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setFrameRate", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setFrameRate] can not be found");
        }
    }

    @Override
    public final void setFullScreenMode(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setFullScreenMode", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setFullScreenMode] can not be found");
        }
    }

    /**
     * 设置游戏数据回调监听器，用于接收游戏数据
     */
    @Override
    public final void setGameDataListener(OnGameDataListener listener) {
        if (!isSdkReady())
            return;
        // The proxy is registered with the SDK only while no listener is stored. Later calls just
        // replace the field, and the already-installed proxy picks up the new listener on its next
        // callback. Passing null clears the field, so the next call registers another proxy.
        if (gameDataListener == null) {
            Class listenerClass = reflector.loadClass("com.draletro.play.api.OnGameDataListener");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{
                    listenerClass
            }, new InvocationHandler() {
                @Override
                public final Object invoke(Object proxy, Method method, Object[] args) {
                    if (TextUtils.equals("onGameData", method.getName())) {
                        // The field is read once into a local, so a concurrent change to null
                        // between the check and the call cannot cause a null dereference.
                        OnGameDataListener current = gameDataListener;
                        if (current != null) {
                            // The first callback argument is cast to byte[], so the SDK's
                            // onGameData must pass a byte array first.
                            current.onGameData((byte[]) args[0]);
                        }
                    }
                    return null;
                }
            });
            Object reflectInstance = sdkInstance;
            Class[] paramTypes = new Class[]{
                    listenerClass
            };
            Object[] paramValues = new Object[]{
                    proxy
            };

            Method method = PluginBridge.findMethod(reflectInstance, "setGameDataListener", paramTypes);
            if (method != null) {
                PluginBridge.invokeMethod(reflectInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[setGameDataListener] can not be found");
            }

        }
        // This runs whether or not registration happened above, which is what lets the installed
        // proxy reach the new listener.
        gameDataListener = listener;
    }

    @Override
    public final void setGameParams(GameType gameType, String query) {
        if (!isSdkReady())
            return;
        Class gameTypeClass = reflector.loadClass("com.draletro.play.api.GameType");
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                gameTypeClass,
                String.class
        };
        Object[] paramValues = new Object[]{
                getEnumConstant(gameTypeClass, gameType),
                query
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setGameParams", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setGameParams] can not be found");
        }
    }

    @Override
    public final void setGameType(int gameType) {
        if (!isSdkReady())
            return;
        // A gameType of 2 also sends setFullScreenMode(true) to the SDK before setGameType itself;
        // other values leave the full-screen setting alone.
        if (gameType == 2) {
            setFullScreenMode(true);
        }
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                int.class
        };
        Object[] paramValues = new Object[]{
                gameType
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setGameType", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setGameType] can not be found");
        }

    }

    @Override
    public final void setGameVibrate(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setGameVibrate", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setGameVibrate] can not be found");
        }
    }

    @Override
    public final void setIpV6Priority(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setIpV6Priority", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setIpV6Priority] can not be found");
        }
    }

    @Override
    public final void setJoinMethod(PlayMode mode) {
        if (!isSdkReady())
            return;
        // The PlayMode value is translated by ordinal in the same way as setDevMode: a local
        // ordinal at or beyond the SDK constant count returns without invoking anything.
        Class playModeClass = reflector.loadClass("com.draletro.play.api.PlayMode");
        Object[] playModes = playModeClass.getEnumConstants();
        if (playModes == null || mode.ordinal() >= playModes.length)
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                playModeClass
        };
        Object[] paramValues = new Object[]{
                playModes[mode.ordinal()]
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setJoinMethod", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setJoinMethod] can not be found");
        }
    }

    /**
     * 启用或禁用 SDK 内部按键事件处理
     */
    @Override
    public final void setKeyEventHandleInSDK(boolean enabled) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                boolean.class
        };
        Object[] paramValues = new Object[]{
                enabled
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setKeyEventHandleInSDK", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setKeyEventHandleInSDK] can not be found");
        }
    }

    /**
     * 设置按键重映射规则
     */
    @Override
    public final void setKeyEventRemapping(String remapping) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                String.class
        };
        Object[] paramValues = new Object[]{
                remapping
        };

        Method method = PluginBridge.findMethod(reflectInstance, "setKeyEventRemapping", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setKeyEventRemapping] can not be found");
        }
    }

    /**
     * 设置日志适配器实例，注入宿主 App 自定义日志实现
     */
    @Override
    public final void setLogAdapter(LogAdapter adapter) {
        // This is logged before the readiness check, so it appears even when the adapter is then
        // dropped.
        Logger.logDebug("SDKProxy", "Lite setLogAdapter");
        if (!isSdkReady())
            return;
        // Register-once pattern as in setGameDataListener: a proxy is created and sent to the SDK
        // only while no adapter is stored, and later calls only swap the field that the proxy
        // reads.
        if (logAdapter == null) {
            logAdapter = adapter;
            Class logAdapterClass = reflector.loadClass("com.draletro.core.common.log.logger.LogAdapter");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{
                    logAdapterClass
            }, new InvocationHandler() {
                @Override
                public final Object invoke(Object proxy, Method method, Object[] args) {
                    // The handler dispatches by method name, because the SDK's LogAdapter type
                    // cannot be referenced directly; each branch re-reads the field so a replaced
                    // adapter is used right away.
                    if (TextUtils.equals(method.getName(), "log")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            String tag;
                            // The SDK call log(priority, tag, message) arrives as args[0..2]. A
                            // null tag is passed on as null, and the message is cast straight to
                            // String.
                            int priority = (int) args[0];
                            if (args[1] != null) {
                                tag = (String) args[1];
                            } else {
                                tag = null;
                            }

                            logAdapter.log(priority, tag, (String) args[2]);
                        }
                    } else if (TextUtils.equals(method.getName(), "isLoggable")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            String tag;
                            int priority = (int) args[0];
                            if (args[1] != null) {
                                tag = (String) args[1];
                            } else {
                                tag = null;
                            }


                            // The host's answer is returned to the SDK; with no adapter stored,
                            // control falls through to the final return of null.
                            return logAdapter.isLoggable(priority, tag);
                        }
                    } else if (TextUtils.equals(method.getName(), "write")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            Map map;
                            String tag;
                            // write arrives as (int, int, tag, map), which map one-to-one onto the
                            // host's write, and the host's return value is handed back to the SDK.
                            int i = (int) args[0];
                            int i2 = (int) args[1];
                            if (args[2] != null) {
                                tag = (String) args[2];
                            } else {
                                tag = null;
                            }
                            if (args[3] != null) {
                                map = (Map) args[3];
                            } else {
                                map = null;
                            }

                            return logAdapter.write(i, i2, tag, map);
                        }
                    } else if (TextUtils.equals(method.getName(), "release")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            // release is forwarded so the host adapter can free its resources when
                            // the SDK releases its logger.
                            logAdapter.release();
                        }
                    } else if (TextUtils.equals(method.getName(), "hashCode")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            // hashCode and equals are answered by the host adapter, so SDK-side
                            // comparisons of the proxy behave like comparisons of the host object.
                            return logAdapter.hashCode();
                        }
                    } else if (TextUtils.equals(method.getName(), "equals")) {
                        LogAdapter logAdapter = LightPlayProxy.this.logAdapter;
                        if (logAdapter != null) {
                            return logAdapter.equals(args[0]);
                        }
                    }
                    return null;
                }
            });
            Object reflectInstance = sdkInstance;
            Class[] paramTypes = new Class[]{
                    logAdapterClass
            };
            Object[] paramValues = new Object[]{
                    proxy
            };

            Method method = PluginBridge.findMethod(reflectInstance, "setLogAdapter", paramTypes);
            if (method != null) {
                PluginBridge.invokeMethod(reflectInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[setLogAdapter] can not be found");
            }
        }
        // The adapter is stored unconditionally, so on a repeat call this is the line that makes
        // the existing proxy use the new adapter.
        logAdapter = adapter;
    }

    @Override
    public final void setLogPath(String logPath) {
        if (!isSdkReady())
            return;
        Object reflectInstance = sdkInstance;
        Class[] paramTypes = new Class[]{
                String.class
        };
        Object[] paramValues = new Object[]{
                logPath
        };

        // Forwards the path string unchanged, null included; it is matched on a single String
        // parameter.
        Method method = PluginBridge.findMethod(reflectInstance, "setLogPath", paramTypes);
        if (method != null) {
            PluginBridge.invokeMethod(reflectInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setLogPath] can not be found");
        }
    }

}
