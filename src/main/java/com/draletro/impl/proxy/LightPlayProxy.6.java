/*
 * Forwards each ILightPlay call to a plugin SDK object held in sdkInstance, using reflection
 * through the PluginBridge singleton: it finds the target method by name and parameter types, then
 * invokes it. Listener arguments cannot be handed over directly because the plugin has its own
 * copies of the listener interfaces in reflector.classLoader. Each listener is therefore either
 * converted with ReflectionHelper.createProxy or wrapped in a java.lang.reflect.Proxy that turns
 * plugin callbacks into calls on the caller's listeners. Some native listeners are registered once
 * and then route to a field or list that later calls only update. Error callbacks also reach every
 * key in CallbackRegistry.errorListenerMap.
 */
package com.draletro.impl.proxy;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.EDataScene;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.NetStatusInfo;
import com.draletro.play.sdk.NetworkPriority;
import com.draletro.play.sdk.OnAudioDataListener;
import com.draletro.play.sdk.OnCatonListener;
import com.draletro.play.sdk.OnForceQuitListener;
import com.draletro.play.sdk.OnFrameInfoListener;
import com.draletro.play.sdk.OnFrameRenderedListener;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnGamePadDataListener;
import com.draletro.play.sdk.OnInputControllerListener;
import com.draletro.play.sdk.OnPermissionListener;
import com.draletro.play.sdk.OnPlayErrorListener;
import com.draletro.play.sdk.OnPlayNetStatusListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayReleasedListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnSensorListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @brief 代理层----作用：对SDK进行具体的反射调用
 */
public final class LightPlayProxy implements ILightPlay {
    /**
     * @brief the sdk instance
     */
    public Object sdkInstance; // SDK 原生对象的引用
    /**
     * the gameDataListener
     */
    public OnGameDataListener gameDataListener;
    /**
     * the playPreparedListener
     */
    public OnPlayPreparedListener playPreparedListener;
    public ArrayList listenerList;
    /**
     * Created on the first setOnErrorListener call. While it is null, no native error listener has
     * been registered with the SDK, so the next call registers one.
     */
    public ArrayList errorListeners;
    /**
     * the released listeners
     */
    public ArrayList releasedListeners;
    /**
     * the netStatusListener
     */
    public OnPlayNetStatusListener netStatusListener;
    /**
     * the streamParamsListener
     */
    public OnPlayStreamParamsListener streamParamsListener;
    /**
     * the frameInfoListener
     */
    public OnFrameInfoListener frameInfoListener;
    /**
     * the catonListener
     */
    public OnCatonListener catonListener;
    /**
     * @brief the reflect class
     */
    public final PluginBridge reflector = PluginBridge.getInstance(); // 获取单例插件门面
    /**
     * callbackRegistry
     */
    public final CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();

    /**
     * Shows the pattern used by the plain setters: a guard, a parameter-type array, a value array,
     * then lookup and invoke. A lookup that fails only logs, so the call never throws from here
     * for a missing method.
     */
    @Override
    public void setMeetingId(String meetingId) {
        // Each entry point returns silently when isSdkReady() reports false, so calls made before
        // the SDK is ready are dropped and not queued.
        if (!isSdkReady()) {
            return;
        }
        // getMethod matches on these exact parameter types, so this array must mirror the plugin
        // method's declared signature.
        Class[] cls = new Class[]{String.class};
        Object[] values = new Object[]{meetingId};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setMeetingId", cls);
        // A null method means the plugin has no method with this name and signature. The call is
        // logged and skipped.
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setMeetingId] can not be found");
        }
    }

    /**
     * The signature uses primitive boolean.class while the value array holds a boxed Boolean;
     * reflective invocation unboxes it to match.
     */
    @Override
    public void setMouseRelativeMode(boolean mouseMode) {
        if (!isSdkReady()) {
            return;
        }
        Class[] cls = new Class[]{boolean.class};
        Object[] values = new Object[]{mouseMode};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setMouseRelativeMode", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setMouseRelativeMode] can not be found");
        }
    }

    /**
     * Same one-argument boolean pattern as setMouseRelativeMode, with a different target method
     * name.
     */
    @Override
    public void setNativeFullScreen(boolean fullScreen) {
        if (!isSdkReady()) {
            return;
        }
        Class[] cls = new Class[]{boolean.class};
        Object[] values = new Object[]{fullScreen};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setNativeFullScreen", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setNativeFullScreen] can not be found");
        }
    }

    /**
     * The SDK-side enum value is converted into the plugin's NetworkPriority before the call,
     * because the two types come from different class loaders.
     */
    @Override
    public void setNetworkPriority(NetworkPriority priority) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> networkPriorityClass = reflector.findClass("com.draletro.play.api.NetworkPriority");
        // If the plugin does not define this class, nothing is sent. The method logs and returns
        // before createProxy runs.
        if (networkPriorityClass == null) {
            Log.e("SDKProxy", "setNetworkPriority: com.draletro.play.api.NetworkPriority not found ");
            return;
        }

        // 根据参数类型构造 proxyPriority 参数
        Object proxyPriority = ReflectionHelper.createProxy(reflector.classLoader, networkPriorityClass, priority);

        // The signature must name the plugin class, not com.draletro.play.sdk.NetworkPriority. The
        // caller's value is converted by createProxy before it is passed.
        Class[] cls = new Class[]{networkPriorityClass};
        Object[] values = new Object[]{proxyPriority};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setNetworkPriority", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setNetworkPriority] can not be found");
        }
    }

    /**
     * Same one-argument boolean pattern, forwarded to setNoFreeVPad.
     */
    @Override
    public void setNoFreeVPad(boolean noFreeVPad) {
        if (!isSdkReady()) {
            return;
        }
        Class[] cls = new Class[]{boolean.class};
        Object[] values = new Object[]{noFreeVPad};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setNoFreeVPad", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setNoFreeVPad] can not be found");
        }
    }

    /**
     * A new converted listener is built and pushed to the SDK on every call, unlike the caton or
     * prepared setters, which register once.
     */
    @Override
    public void setOnAudioDataListener(OnAudioDataListener onAudioDataListener, EDataScene scene) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> audioDataListenerClass = reflector.findClass("com.draletro.play.api.OnAudioDataListener");
        // Returns when the plugin's listener interface cannot be found. No partial registration
        // happens.
        if (audioDataListenerClass == null) {
            Log.e("SDKProxy", "setOnAudioDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }

        // 根据参数类型构造 dataScene 参数
        Class<?> dataSceneClass = reflector.findClass("com.draletro.play.api.EDataScene");
        // 根据参数类型构造 onAudioDataListener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, audioDataListenerClass, onAudioDataListener);
        // The two-argument signature uses the plugin's own listener and EDataScene classes, so the
        // lookup matches the plugin method and not one declared with the SDK-side types.
        Class[] cls = new Class[]{audioDataListenerClass, dataSceneClass};
        // The caller's scene is passed through getEnumConstant with the plugin's EDataScene class,
        // so the plugin receives a value of its own enum type.
        Object[] values = new Object[]{proxyListener, getEnumConstant(dataSceneClass, scene)};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnAudioDataListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnAudioDataListener] can not be found");
        }
    }

    /**
     * Registers one native caton proxy the first time catonListener is null. Every later call only
     * swaps the field, and the proxy reads that field on each event. Example: set(a) registers and
     * stores a; set(b) skips registration and stores b, so b gets later events. If null is stored,
     * events are dropped, and the next non-null call registers another proxy.
     */
    @Override
    public void setOnCatonListener(OnCatonListener listener) {
        if (!isSdkReady()) {
            return;
        }
        // The registration block runs only while no caller listener is stored. That field is the
        // only flag the method checks before registering.
        if (catonListener == null) {
            // 获取目标类
            Class<?> catonListenerClass = reflector.findClass("com.draletro.play.api.OnCatonListener");

            // 加强回调
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{catonListenerClass}, new InvocationHandler() {
                // Runs on the plugin's thread each time the plugin calls any method on the proxy.
                // Methods other than onCaton, including Object methods, return null.
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // 获取方法名
                    String methodName = method.getName();
                    // 持有监听器
                    OnCatonListener listener = catonListener;
                    // Dispatch is by method name only; parameter types are not compared.
                    if (TextUtils.equals("onCaton", methodName)) {
                        if (listener != null) {
                            // The first argument arrives boxed and is cast to Long before it is
                            // passed on. A different boxed type would raise ClassCastException
                            // here.
                            listener.onCaton((Long) args[0]);
                        }
                    }

                    return null;
                }
            });

            // The proxy is created with reflector.classLoader and the plugin interface, so it is
            // an instance of the type the plugin's setOnCatonListener expects.
            Class[] cls = new Class[]{catonListenerClass};
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnCatonListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnCatonListener] can not be found");
            }
        }
        // 更新监听器
        catonListener = listener;
    }

    /**
     * Supports many error listeners. The first call creates errorListeners and registers one
     * native proxy. Every call then appends its listener, unless it is null or already present.
     * The shown code has no removal path.
     */
    @Override
    public void setOnErrorListener(OnPlayErrorListener errorListener) {
        if (!isSdkReady()) {
            return;
        }
        // Checking the list rather than the argument means a null first argument still triggers
        // the one-time native registration.
        if (errorListeners == null) {
            // 构造容器
            errorListeners = new ArrayList<>();

            // 获取目标类
            Class<?> errorListenerClass = reflector.findClass("com.draletro.play.api.OnPlayErrorListener");
            // 加强监听
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{errorListenerClass}, new InvocationHandler() {
                // On onError, first calls every listener in errorListeners, then every key of
                // CallbackRegistry.errorListenerMap, each with the same three arguments. Example:
                // onError(1001, 2, null) with two stored listeners and one registry key gives
                // three calls with (1001, 2, null).
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // 获取方法名
                    String methodName = method.getName();
                    // 持有监听器
                    ArrayList listeners = errorListeners;
                    // Only onError is forwarded; any other interface method falls through to the
                    // checks below.
                    if (TextUtils.equals("onError", methodName)) {
                        if (listeners != null) {
                            // Iterates the live list, so a listener added from inside a callback
                            // on the same thread would modify it during the loop.
                            for (Object element : listeners) {
                                OnPlayErrorListener listener = (OnPlayErrorListener) element;
                                if (listener != null) {
                                    // The first two arguments are boxed integers that are unboxed
                                    // here. The third is a String or null.
                                    int what = (int) args[0];
                                    int extra = (int) args[1];
                                    String json = args[2] != null ? (String) args[2] : null;

                                    listener.onError(what, extra, json);
                                }
                            }

                            // 统一回调结果
                            final int what = (int) args[0];
                            // The arguments are read again outside the per-listener loop, so
                            // registry listeners receive them even when errorListeners is empty.
                            final int subWhat = (int) args[1];
                            final String errorContent = args[2] != null ? (String) args[2] : null;
                            // Only the keys of errorListenerMap are used as listeners. The map is
                            // cast to AbstractMap before its key set is taken, so iteration
                            // follows that key set's order.
                            for (Iterator iterator = ((AbstractMap) callbackRegistry.errorListenerMap).keySet().iterator(); iterator.hasNext(); ) {
                                OnPlayErrorListener registered = (OnPlayErrorListener) iterator.next();
                                registered.onError(what, subWhat, errorContent);
                            }
                            // Once onError is handled, the handler returns at once and skips the
                            // fallback branches.
                            return null;
                        }
                    }
                    // 比较
                    if (TextUtils.equals("equals", methodName)) {
                        // The proxy reports itself unequal to every object, including itself.
                        return false;
                    }

                    // Any other method, such as toString, gets null from the proxy.
                    return null;
                }
            });

            // 只注册一次原生监听器
            Class[] cls = new Class[]{errorListenerClass};
            // The proxy is passed as the only argument. Its class implements the plugin's
            // interface, which the signature array names.
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnErrorListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnErrorListener] can not be found");
            }
        }
        // 缓存监听器
        if (errorListener != null && !errorListeners.contains(errorListener)) {
            // contains uses equals, so one listener registered twice is stored and notified only
            // once per error.
            errorListeners.add(errorListener);
        }
    }

    /**
     * Converts the caller's listener with createProxy and registers it on every call. No state is
     * kept on this proxy.
     */
    @Override
    public void setOnForceQuitListener(OnForceQuitListener listener) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> forceQuitListenerClass = reflector.findClass("com.draletro.play.api.OnForceQuitListener");
        // A missing plugin interface aborts the call after logging.
        if (forceQuitListenerClass == null) {
            Log.e("SDKProxy", "setOnForceQuitListener: com.draletro.play.api.OnForceQuitListener not found ");
            return;
        }

        // 根据参数类型构造 listener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, forceQuitListenerClass, listener);

        // The parameter type is the plugin's interface, matching the object built by createProxy.
        Class[] cls = new Class[]{forceQuitListenerClass};
        Object[] values = new Object[]{proxyListener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnForceQuitListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnForceQuitListener] can not be found");
        }
    }

    /**
     * Same register-once scheme as setOnCatonListener: the native proxy is installed while
     * frameInfoListener is null, and later calls only replace the field.
     */
    @Override
    public void setOnFrameInfoListener(OnFrameInfoListener listener) {
        if (!isSdkReady()) {
            return;
        }
        // A null first argument leaves the field null, so the next call registers another native
        // proxy.
        if (frameInfoListener == null) {
            // 获取目标类
            Class<?> frameInfoListenerClass = reflector.findClass("com.draletro.play.api.OnFrameInfoListener");

            // 加强回调
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{frameInfoListenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // 获取方法名
                    String methodName = method.getName();
                    // 持有监听器
                    OnFrameInfoListener listener = frameInfoListener;
                    // Forwards only onFrameMsInfo; everything else returns null.
                    if (TextUtils.equals("onFrameMsInfo", methodName)) {
                        if (listener != null) {
                            // Expects a boxed long first and a String second. Other types fail the
                            // casts with ClassCastException.
                            listener.onFrameMsInfo((Long) args[0], (String) args[1]);
                        }
                    }

                    return null;
                }
            });

            Class[] cls = new Class[]{frameInfoListenerClass};
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnFrameInfoListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnFrameInfoListener] can not be found");
            }
        }
        // 更新监听器
        frameInfoListener = listener;
    }

    /**
     * Converts and registers on each call. The found class is passed on without a null check, so a
     * missing interface is not caught here the way it is in the audio or sensor setters.
     */
    @Override
    public void setOnFrameRenderedListener(OnFrameRenderedListener onFrameRenderedListener) {
        if (!isSdkReady()) {
            return;
        }
        // 获取目标类
        Class<?> frameRenderedListenerClass = reflector.findClass("com.draletro.play.api.OnFrameRenderedListener");
        // 根据参数类型构造 listener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, frameRenderedListenerClass, onFrameRenderedListener);

        // The signature names the plugin interface found above.
        Class[] cls = new Class[]{frameRenderedListenerClass};
        Object[] values = new Object[]{proxyListener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnFrameRenderedListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnFrameRenderedListener] can not be found");
        }
    }

    /**
     * Same convert-and-register pattern, forwarded to setOnGamePadDataBackListener.
     */
    @Override
    public void setOnGamePadDataBackListener(OnGamePadDataListener onGamePadDataListener) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> gamePadDataListenerClass = reflector.findClass("com.draletro.play.api.OnGamePadDataListener");
        // 根据参数类型构造 listener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, gamePadDataListenerClass, onGamePadDataListener);

        Class[] cls = new Class[]{gamePadDataListenerClass};
        Object[] values = new Object[]{proxyListener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnGamePadDataBackListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnGamePadDataBackListener] can not be found");
        }
    }

    /**
     * Passes the caller's listener through unchanged. The parameter is an Android framework
     * interface, so the plugin and the caller share the same Class and no proxy is needed.
     */
    @Override
    public void setOnGenericMotionListener(View.OnGenericMotionListener listener) {
        if (!isSdkReady()) {
            return;
        }

        // The signature uses the framework interface class directly and not a class looked up in
        // the plugin.
        Class[] cls = new Class[]{android.view.View.OnGenericMotionListener.class};
        Object[] values = new Object[]{listener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnGenericMotionListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnGenericMotionListener] can not be found");
        }
    }

    /**
     * Converts the listener and registers it on every call, and returns early when the plugin
     * lacks the interface.
     */
    @Override
    public void setOnInputControllerListener(OnInputControllerListener onInputControllerListener) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> inputControllerListenerClass = reflector.findClass("com.draletro.play.api.OnInputControllerListener");
        // The log names the missing class, and the method stops before building any proxy.
        if (inputControllerListenerClass == null) {
            Log.e("SDKProxy", "setOnInputControllerListener: com.draletro.play.api.OnInputControllerListener not found ");
            return;
        }

        // 根据参数类型构造 listener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, inputControllerListenerClass, onInputControllerListener);

        Class[] cls = new Class[]{inputControllerListenerClass};
        Object[] values = new Object[]{proxyListener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnInputControllerListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnInputControllerListener] can not be found");
        }
    }

    /**
     * Register-once scheme: the first call installs a proxy that copies the plugin's status object
     * into an SDK-side NetStatusInfo and passes it to whichever listener netStatusListener holds
     * when the event arrives.
     */
    @Override
    public void setOnNetStatusListener(OnPlayNetStatusListener listener) {
        if (!isSdkReady()) {
            return;
        }
        // Registration depends only on the field being null, as in the other single-listener
        // setters.
        if (netStatusListener == null) {
            // 获取目标类
            Class<?> netStatusListenerClass = reflector.findClass("com.draletro.play.api.OnPlayNetStatusListener");
            // 加强回调
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{netStatusListenerClass}, new InvocationHandler() {
                // Field lookups may throw checked exceptions that the plugin's interface method
                // may not declare. In that case the proxy mechanism wraps them in
                // UndeclaredThrowableException, which is thrown back to the plugin caller.
                @Override
                public Object invoke(final Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
                    // 获取方法名
                    String methodName = method.getName();

                    // The field is checked before the method name, so no reflection work happens
                    // when no listener is set.
                    if (netStatusListener != null && TextUtils.equals(methodName, "onNetStatus")) {
                        // 回调数据视为一层参数
                        Field delayField = args[0].getClass().getField("delay");
                        Field packectLossRateField = args[0].getClass().getField("packectLossRate");

                        // A fresh SDK-side NetStatusInfo is built for each event, so the caller
                        // never receives the plugin's own object.
                        NetStatusInfo info = new NetStatusInfo();
                        // getLong widens int, short, byte or char fields to long. A field of
                        // another type throws IllegalArgumentException here.
                        info.delay = delayField.getLong(args[0]);
                        info.packectLossRate = packectLossRateField.getLong(args[0]);
                        netStatusListener.onNetStatus(info);
                    }

                    return null;
                }
            });

            // The wrapper proxy is passed as the only argument to the plugin's setter.
            Class[] cls = new Class[]{netStatusListenerClass};
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnNetStatusListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnNetStatusListener] can not be found");
            }
        }
        // 更新监听器
        netStatusListener = listener;
    }

    /**
     * Builds a new proxy backed by PermissionRequestHandler on every call and registers it, so
     * each call replaces what the plugin holds with a new wrapper. No field on this object is
     * updated.
     */
    @Override
    public void setOnPermissionCallback(OnPermissionListener permissionListener) {
        if (!isSdkReady()) {
            return;
        }

        // 查找目标类
        Class<?> permissionListenerClass = reflector.findClass("com.draletro.play.api.OnPermissionListener");
        // When the plugin lacks the interface, the method logs and returns before building the
        // proxy.
        if (permissionListenerClass == null) {
            Log.e("SDKProxy", "getScreenShotFile: com.draletro.play.api.OnPermissionListener not found ");

            return;
        }

        // The proxy is built with the plugin's class loader so that it implements the plugin
        // interface. PermissionRequestHandler receives each call made on it.
        Object handler = Proxy.newProxyInstance(
                reflector.classLoader,
                new Class[]{permissionListenerClass},
                new PermissionRequestHandler(permissionListener)
        );

        // The lookup takes the signature array inline. It must match the proxy's interface so the
        // plugin method is found.
        Method method = reflector.getMethod(
                sdkInstance,
                "setOnPermissionCallback",
                new Class[]{permissionListenerClass}
        );

        // A missing setter is logged; the proxy built above is then simply discarded.
        if (method != null) {
            reflector.invokeMethod(
                    sdkInstance,
                    method,
                    new Object[]{handler}
            );
        } else {
            Log.e("Invoke Error", "error: method[setOnPermissionCallback] can not be found");
        }
    }

    /**
     * Register-once scheme as with caton: the proxy reads playPreparedListener on each onPrepared,
     * so only the latest stored listener is notified.
     */
    @Override
    public void setOnPreparedListener(OnPlayPreparedListener listener) {
        if (!isSdkReady()) {
            return;
        }
        // The guard is the field, so passing null later clears delivery, and a later non-null call
        // registers another proxy.
        if (playPreparedListener == null) {
            // 获取目标类
            Class<?> preparedListenerClass = reflector.findClass("com.draletro.play.api.OnPlayPreparedListener");

            // 加强回调
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{preparedListenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // 获取方法名
                    String methodName = method.getName();
                    // 持有监听器
                    OnPlayPreparedListener listener = playPreparedListener;
                    // onPrepared has no arguments to unpack. The stored listener is called when it
                    // is non-null.
                    if (TextUtils.equals("onPrepared", methodName)) {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }

                    return null;
                }
            });

            Class[] cls = new Class[]{preparedListenerClass};
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnPreparedListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnPreparedListener] can not be found");
            }
        }
        // 更新监听器
        playPreparedListener = listener;
    }

    /**
     * Multi-listener scheme matching setOnErrorListener. The list is created and one native proxy
     * registered on the first call, then non-null listeners are appended without duplicates.
     * Unlike errors, released events go only to this list and not to CallbackRegistry.
     */
    @Override
    public void setOnReleasedListener(OnPlayReleasedListener listener) {
        if (!isSdkReady()) {
            return;
        }
        // A null releasedListeners means the native proxy has not been registered yet.
        if (releasedListeners == null) {
            // 构造容器
            releasedListeners = new ArrayList<>();

            // 获取目标类
            Class<?> releasedListenerClass = reflector.findClass("com.draletro.play.api.OnPlayReleasedListener");
            // 加强监听
            Object handler = Proxy.newProxyInstance(reflector.classLoader, new Class[]{releasedListenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // 获取方法名
                    String methodName = method.getName();
                    // 持有监听器
                    ArrayList listeners = releasedListeners;
                    // Each onReleased event reaches every stored listener in insertion order.
                    // Example: onReleased(5, 0, true, null) with two listeners gives two calls
                    // with (5, 0, true, null).
                    if (TextUtils.equals("onReleased", methodName)) {
                        if (listeners != null) {
                            for (Object element : listeners) {
                                OnPlayReleasedListener listener = (OnPlayReleasedListener) element;
                                if (listener != null) {
                                    // The first two arguments are unboxed ints, the third a
                                    // Boolean that must be non-null to unbox, and the fourth a
                                    // String or null.
                                    int what = (int) args[0];
                                    int extra = (int) args[1];
                                    boolean activelyBool = (Boolean) args[2];
                                    String json = args[3] != null ? (String) args[3] : null;

                                    listener.onReleased(what, extra, activelyBool, json);
                                }
                            }
                            // Returns right after the loop, skipping the equals and fallback
                            // branches.
                            return null;
                        }
                    }
                    // 比较
                    if (TextUtils.equals("equals", methodName)) {
                        // Like the error proxy, this one never reports equality with any object.
                        return false;
                    }

                    return null;
                }
            });

            // 只注册一次原生监听器
            Class[] cls = new Class[]{releasedListenerClass};
            Object[] values = new Object[]{handler};
            // 获取方法
            Method method = reflector.getMethod(sdkInstance, "setOnReleasedListener", cls);
            if (method != null) {
                // 执行方法
                reflector.invokeMethod(sdkInstance, method, values);
            } else {
                Log.e("Invoke Error", "error: method[setOnReleasedListener] can not be found");
            }
        }
        // 缓存监听器
        if (listener != null && !releasedListeners.contains(listener)) {
            // contains relies on equals, so one listener instance is stored at most once.
            releasedListeners.add(listener);
        }
    }

    /**
     * Converts the sensor listener and registers it on every call. The early return covers a
     * plugin without the interface.
     */
    @Override
    public void setOnSensorListener(OnSensorListener onSensorListener) {
        if (!isSdkReady()) {
            return;
        }

        // 获取目标类
        Class<?> sensorListenerClass = reflector.findClass("com.draletro.play.api.OnSensorListener");
        // Missing interface: logged, and the SDK is left unchanged.
        if (sensorListenerClass == null) {
            Log.e("SDKProxy", "setOnSensorListener: com.draletro.play.api.OnSensorListener not found ");
            return;
        }

        // 根据参数类型构造 sensorListener 参数
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, sensorListenerClass, onSensorListener);

        // The parameter type is the plugin's OnSensorListener class, matching the converted object
        // in values.
        Class[] cls = new Class[]{sensorListenerClass};
        Object[] values = new Object[]{proxyListener};
        // 获取方法
        Method method = reflector.getMethod(sdkInstance, "setOnSensorListener", cls);
        if (method != null) {
            // 执行方法
            reflector.invokeMethod(sdkInstance, method, values);
        } else {
            Log.e("Invoke Error", "error: method[setOnSensorListener] can not be found");
        }
    }
}
