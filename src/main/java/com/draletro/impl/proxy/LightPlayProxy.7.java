/*
 * Exposes the ILightPlay API by forwarding each call to an SDK object whose classes live in the
 * PluginBridge class loader. It finds every SDK method by name and parameter types and invokes it
 * reflectively. Host enums become plugin enums by ordinal, and host listeners are wrapped in
 * java.lang.reflect.Proxy objects that implement the plugin's interfaces. The status, status-ex,
 * stats and stream-params setters register a single proxy with the SDK on first use. Later calls
 * only change the fields or lists that proxy reads when an event arrives. Each method returns at
 * once when isSdkReady() is false, and a missing SDK method is logged under "Invoke Error" instead
 * of thrown.
 */
package com.draletro.impl.proxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.EDataScene;
import com.draletro.play.sdk.EScreenMode;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.LightPlayView;
import com.draletro.play.sdk.OnAsyncTaskCallback;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnPlayStatusExListener;
import com.draletro.play.sdk.OnPlayStatusListener;
import com.draletro.play.sdk.OnPlayStreamDataListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnStatsReportListener;
import com.draletro.play.sdk.OnVibrateDataListener;
import com.draletro.play.sdk.PlayOrientation;
import com.draletro.play.sdk.PlayQualityLevel;
import com.draletro.play.sdk.ReportParams;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fields are public and mutable because the anonymous InvocationHandlers below read them at
 * dispatch time, not at registration time.
 */
public final class LightPlayProxy implements ILightPlay {

    /**
     * Shared bridge whose classLoader defines the plugin interfaces and enums; every proxy is
     * created in that loader so its interface is the exact type the SDK method expects.
     */
    public final PluginBridge reflector = PluginBridge.getInstance();
    /**
     * Its listeners map is read only for its keys, which the onStatus proxy calls after the host
     * listeners in statusListeners.
     */
    public final CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
    /**
     * Doubles as the "already registered" flag: while it is null, the next
     * setOnStreamParamsListener call builds and registers a new proxy, so setting it back to null
     * through the setter makes the following call register again.
     */
    public OnPlayStreamParamsListener streamParamsListener;
    /**
     * Same first-registration role as streamParamsListener, for the stats report proxy.
     */
    public OnStatsReportListener statsReportListener;
    /**
     * Holds OnPlayStatusExListener instances, and statusListeners holds OnPlayStatusListener ones.
     * Both stay null until their first registration.
     */
    public ArrayList statusExListeners;
    public OnGameDataListener gameDataListener;
    public ArrayList statusListeners;
    /**
     * Target object of every reflective call; findMethod resolves methods against it and invoke
     * runs them on it.
     */
    public Object sdkInstance;

    @Override
    public final void setOnStatsReportListener(OnStatsReportListener listener) {
        if (!isSdkReady()) return;
        if (statsReportListener == null) {
            Class listenerClass = reflector.findClass("com.draletro.play.api.OnStatsReportListener");
            // The handler reads statsReportListener on every event instead of capturing the
            // argument, which is what lets the assignment at the end of this method retarget it.
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] args) {
                    if (TextUtils.equals("onStatsReport", method.getName())) {
                        OnStatsReportListener current = statsReportListener;
                        if (current != null) {
                            // The first SDK argument is cast to String; a non-String value would
                            // throw ClassCastException inside the SDK callback.
                            current.onStatsReport((String) args[0]);
                        }
                    }
                    return null;
                }
            });
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStatsReportListener", new Class[]{listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
            } else {
                Log.e("Invoke Error", "error: method[setOnStatsReportListener] can not be found");
            }
        }
        // Assigned after registration so the first call's listener is the one the new proxy sees;
        // passing null leaves the proxy in place but silences it.
        this.statsReportListener = listener;
    }

    @Override
    public final void setOnStatusExListener(OnPlayStatusExListener listener) {
        if (!isSdkReady()) return;
        if (statusExListeners == null) {
            statusExListeners = new ArrayList();
            Class listenerClass = reflector.findClass("com.draletro.play.api.OnPlayStatusExListener");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] args) {
                    // Only onStatusEx is dispatched; every other proxy method returns null, apart
                    // from equals.
                    if (TextUtils.equals("onStatusEx", method.getName()) && statusExListeners != null) {
                        for (OnPlayStatusExListener cb : (ArrayList<OnPlayStatusExListener>) statusExListeners) {
                            if (cb != null) {
                                // The SDK passes boxed Integers, which the casts unbox; the three
                                // arguments are read again for each listener but are the same
                                // values each time.
                                int first = (int) args[0];
                                int second = (int) args[1];
                                String last = args[2] != null ? (String) args[2] : null;
                                cb.onStatusEx(first, second, last);
                            }
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        // The proxy therefore never reports itself equal to any object, itself
                        // included.
                        return false;
                    }
                    return null;
                }
            });
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStatusExListener", new Class[]{listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
            } else {
                Log.e("Invoke Error", "error: method[setOnStatusExListener] can not be found");
            }
        }
        // Null is ignored and contains() uses equals(), so adding the same listener twice keeps
        // one entry; after the first call, registration is purely local.
        if (listener != null && !statusExListeners.contains(listener)) {
            // 注册这里，只是往自己的列表里面填东西，且不重复，而真正的底层注册只有一次，并且留在了最开始
            statusExListeners.add(listener);
        }

    }

    @Override
    public final void setOnStatusListener(OnPlayStatusListener listener) {
        if (!isSdkReady()) return;
        // 避免重复在这里注册一遍onStatus
        if (statusListeners == null) {
            statusListeners = new ArrayList();
            Class listenerClass = reflector.findClass("com.draletro.play.api.OnPlayStatusListener");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] args) {
                    // Expects five arguments in SDK order: code, frame rate, download KB, upload
                    // KB, then an optional String.
                    if (TextUtils.equals("onStatus", method.getName()) && statusListeners != null) {
                        Iterator<OnPlayStatusListener> external = statusListeners.iterator();
                        while (external.hasNext()) {
                            OnPlayStatusListener cb = external.next();
                            if (cb != null) {
                                int code = (int) args[0];
                                int frameRate = (int) args[1];
                                int downLoadValueKB = (int) args[2];
                                int uploadValueKB = (int) args[3];
                                String extra = args[4] != null ? (String) args[4] : null;
                                cb.onStatus(code, frameRate, downLoadValueKB, uploadValueKB, extra);
                            }
                        }
                        // 同时回调内部注册的监听
                        int code = (int) args[0];
                        int frameRate = (int) args[1];
                        int downLoadValueKB = (int) args[2];
                        int uploadValueKB = (int) args[3];
                        String extra = args[4] != null ? (String) args[4] : null;
                        // Runs after the host loop and does not depend on it, so registry
                        // listeners are called even when statusListeners is empty; only the map
                        // keys are used, cast to OnPlayStatusListener.
                        for (Object key : ((AbstractMap) callbackRegistry.listeners).keySet()) {
                            OnPlayStatusListener internalCaller = (OnPlayStatusListener) key;
                            internalCaller.onStatus(code, frameRate, downLoadValueKB, uploadValueKB, extra);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStatusListener", new Class[]{listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
            } else {
                Log.e("Invoke Error", "error: method[setOnStatusListener] can not be found");
            }
        }
        // Null and duplicate listeners are skipped, as in setOnStatusExListener.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    @Override
    public final void setOnStreamDataListener(OnPlayStreamDataListener listener) {
        if (!isSdkReady()) return;
        Class listenerClass = reflector.findClass("com.draletro.play.api.OnPlayStreamDataListener");
        // Returns before any proxy is built when the plugin lacks the interface, since
        // Proxy.newProxyInstance needs a concrete interface class.
        if (listenerClass == null) {
            Log.e("SDKProxy", "setOnStreamDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }
        try {
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new StreamDataHandler(listener));
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStreamDataListener", new Class[]{listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
            } else {
                Log.e("Invoke Error", "error: method[setOnStreamDataListener] can not be found");
            }
        } catch (Exception e) {
            Log.e("SDKProxy", "setOnStreamDataListener: " + e.toString());
        }
    }

    @Override
    public final void setOnStreamDataListener(OnPlayStreamDataListener listener, EDataScene scene) {
        if (!isSdkReady()) return;
        Class listenerClass = reflector.findClass("com.draletro.play.api.OnPlayStreamDataListener");
        if (listenerClass == null) {
            Log.e("SDKProxy", "setOnStreamDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }
        Class sceneClass = reflector.findClass("com.draletro.play.api.EDataScene");
        // The frame class is loaded from the plugin because the handler must call its accessors
        // reflectively; without it nothing is registered.
        Class frameClass = reflector.findClass("io.xrouter.JavaI420Buffer");
        if (frameClass == null) {
            Log.e("SDKProxy", "setOnStreamDataListener: io.xrouter.JavaI420Buffer ");
            return;
        }
        try {
            // getMethod finds only public methods; if any of the eight accessors is absent,
            // NoSuchMethodException skips registration and is logged below.
            Method methodY = frameClass.getMethod("getDataY");
            Method methodU = frameClass.getMethod("getDataU");
            Method methodV = frameClass.getMethod("getDataV");
            Method strideY = frameClass.getMethod("getStrideY");
            Method strideU = frameClass.getMethod("getStrideU");
            Method strideV = frameClass.getMethod("getStrideV");
            // retain and release are passed to the handler together with the plane and stride
            // accessors.
            Method retainMethod = frameClass.getMethod("retain");
            Method releaseMethod = frameClass.getMethod("release");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new DecodedFrameHandler(methodY, methodU, methodV, strideY, strideU, strideV, retainMethod, releaseMethod, listener));
            // The host EDataScene is translated into the plugin's enum class before the call.
            Object[] invokeArgs = new Object[]{proxy, getEnumConstant(sceneClass, scene)};
            // Looked up with both the listener interface and the scene enum, so it matches only
            // the two-argument SDK overload.
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStreamDataListener", new Class[]{listenerClass, sceneClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, invokeArgs);
            } else {
                Log.e("Invoke Error", "error: method[setOnStreamDataListener] can not be found");
            }
        } catch (NoSuchMethodException e) {
            Log.e("SDKProxy", "setOnStreamDataListener: " + e.toString());
        }
    }

    @Override
    public final void setOnStreamParamsListener(OnPlayStreamParamsListener listener) {
        if (!isSdkReady()) return;
        if (streamParamsListener == null) {
            Class listenerClass = reflector.findClass("com.draletro.play.api.OnPlayStreamParamsListener");
            Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] args) {
                    if (TextUtils.equals("onParamsUpdate", method.getName())) {
                        OnPlayStreamParamsListener current = streamParamsListener;
                        if (current != null) {
                            // A null SDK argument is passed through as null; anything else is cast
                            // to String.
                            current.onParamsUpdate(args[0] != null ? (String) args[0] : null);
                        }
                    }
                    return null;
                }
            });
            Method method = PluginBridge.findMethod(sdkInstance, "setOnStreamParamsListener", new Class[]{listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
            } else {
                Log.e("Invoke Error", "error: method[setOnStreamParamsListener] can not be found");
            }
        }
        // Set after registration so the proxy created above dispatches to this listener from the
        // first event.
        streamParamsListener = listener;
    }

    @Override
    public final void setOnVibrateDataListener(OnVibrateDataListener listener) {
        if (!isSdkReady()) return;
        Class listenerClass = reflector.findClass("com.draletro.play.api.OnVibrateDataListener");
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, listenerClass, listener);
        Method method = PluginBridge.findMethod(sdkInstance, "setOnVibrateDataListener", new Class[]{listenerClass});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[setOnVibrateDataListener] can not be found");
        }
    }

    @Override
    public final void setOrientation(PlayOrientation playOrientation) {
        if (!isSdkReady()) return;
        Class orientationClass = reflector.findClass("com.draletro.play.api.PlayOrientation");
        // getEnumConstants() is null when the class is not an enum; an ordinal past the plugin's
        // last constant skips the call without logging. For example, ordinal 2 with a
        // three-constant plugin enum passes index 2, but with two constants nothing happens.
        if (orientationClass.getEnumConstants() != null && playOrientation.ordinal() < orientationClass.getEnumConstants().length) {
            Object[] invokeArgs = new Object[]{orientationClass.getEnumConstants()[playOrientation.ordinal()]};
            Method method = PluginBridge.findMethod(sdkInstance, "setOrientation", new Class[]{orientationClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, invokeArgs);
            } else {
                Log.e("Invoke Error", "error: method[setOrientation] can not be found");
            }
        }
    }

    @Override
    public final void setPhysicalInputDeviceDisable(boolean disable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setPhysicalInputDeviceDisable", new Class[]{Boolean.TYPE});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{disable});
        } else {
            Log.e("Invoke Error", "error: method[setPhysicalInputDeviceDisable] can not be found");
        }
    }

    @Override
    public final void setPreferHEVC(boolean preferHEVC) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setPreferHEVC", new Class[]{Boolean.TYPE});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{preferHEVC});
        } else {
            Log.e("Invoke Error", "error: method[setPreferHEVC] can not be found");
        }
    }

    @Override
    public final void setQuality(PlayQualityLevel playQualityLevel) {
        if (!isSdkReady()) return;
        Class playQualityLevelClass = reflector.findClass("com.draletro.play.api.PlayQualityLevel");
        if (playQualityLevelClass.getEnumConstants() != null && playQualityLevel.ordinal() < playQualityLevelClass.getEnumConstants().length) {
            Object[] invokeArgs = new Object[]{playQualityLevelClass.getEnumConstants()[playQualityLevel.ordinal()]};
            Method method = PluginBridge.findMethod(sdkInstance, "setQuality", new Class[]{playQualityLevelClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, invokeArgs);
            } else {
                Log.e("Invoke Error", "error: method[setQuality] can not be found");
            }
        }
    }

    @Override
    public final void setRenderTarget(LightPlayView playView, Activity activity) {
        if (!isSdkReady()) return;
        // Selects the SDK view constructor that takes a single Context.
        PluginBridge.InvokeArgs viewArgs = new PluginBridge.InvokeArgs();
        viewArgs.paramTypes = new Class[]{Context.class};
        viewArgs.args = new Object[]{activity};
        Object lpView = reflector.createInstance("com.draletro.play.api.LightPlayView", viewArgs);
        // The SDK view is created with the activity as its Context and fills the host view
        // (MATCH_PARENT for both width and height). It is attached before the SDK is told, and it
        // stays attached even if setRenderTarget is not found.
        playView.addLpView(((View) lpView), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Looks the method up by the view's runtime class and Activity, so an SDK method declared
        // with a supertype parameter would not be found.
        Method method = PluginBridge.findMethod(sdkInstance, "setRenderTarget", new Class[]{lpView.getClass(), Activity.class});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{lpView, activity});
        } else {
            Log.e("Invoke Error", "error: method[setRenderTarget] can not be found");
        }
    }

    @Override
    public final void setReportExtraParams(ReportParams reportParams) {
        if (!isSdkReady()) return;
        // Empty InvokeArgs selects the no-argument constructor.
        Object sdkReportParams = reflector.createInstance("com.draletro.core.api.ReportParams", new PluginBridge.InvokeArgs());
        // Each setter is looked up and called on its own, so one missing setter is logged while
        // the other fields are still copied.
        Object[] phoneArgs = new Object[]{reportParams.getPhone()};
        Method phoneMethod = PluginBridge.findMethod(sdkReportParams, "setPhone", new Class[]{String.class});
        if (phoneMethod != null) {
            PluginBridge.invoke(sdkReportParams, phoneMethod, phoneArgs);
        } else {
            Log.e("Invoke Error", "error: method[setPhone] can not be found");
        }
        Object[] userCodeArgs = new Object[]{reportParams.getUser_code()};
        Method userCodeMethod = PluginBridge.findMethod(sdkReportParams, "setUser_code", new Class[]{String.class});
        if (userCodeMethod != null) {
            PluginBridge.invoke(sdkReportParams, userCodeMethod, userCodeArgs);
        } else {
            Log.e("Invoke Error", "error: method[setUser_code] can not be found");
        }
        Object[] reportUrlArgs = new Object[]{reportParams.getReportUrl()};
        Method reportUrlMethod = PluginBridge.findMethod(sdkReportParams, "setReportUrl", new Class[]{String.class});
        if (reportUrlMethod != null) {
            PluginBridge.invoke(sdkReportParams, reportUrlMethod, reportUrlArgs);
        } else {
            Log.e("Invoke Error", "error: method[setReportUrl] can not be found");
        }
        // Uses the runtime class of the object just built, which is the plugin's ReportParams.
        Method method = PluginBridge.findMethod(sdkInstance, "setReportExtraParams", new Class[]{sdkReportParams.getClass()});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{sdkReportParams});
        } else {
            Log.e("Invoke Error", "error: method[setReportExtraParams] can not be found");
        }
    }

    @Override
    public final void setRoom(int room) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setRoom", new Class[]{Integer.TYPE});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{room});
        } else {
            Log.e("Invoke Error", "error: method[setRoom] can not be found");
        }
    }

    @Override
    public final void setSaturationRatio(float ratio) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setSaturationRatio", new Class[]{Float.TYPE});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{ratio});
        } else {
            Log.e("Invoke Error", "error: method[setSaturationRatio] can not be found");
        }
    }

    @Override
    public final void setScreenMode(EScreenMode screenMode) {
        if (!isSdkReady()) return;
        Class screenModeClass = reflector.findClass("com.draletro.core.api.EScreenMode");
        // Uses the same ordinal mapping as setOrientation, but this SDK enum comes from
        // com.draletro.core.api, not com.draletro.play.api.
        if (screenModeClass.getEnumConstants() != null && screenMode.ordinal() < screenModeClass.getEnumConstants().length) {
            Object[] invokeArgs = new Object[]{screenModeClass.getEnumConstants()[screenMode.ordinal()]};
            Method method = PluginBridge.findMethod(sdkInstance, "setScreenMode", new Class[]{screenModeClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, invokeArgs);
            } else {
                Log.e("Invoke Error", "error: method[setScreenMode] can not be found");
            }
        }
    }

    @Override
    public final void setSessionId(String sessionId) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setSessionId", new Class[]{String.class});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{sessionId});
        } else {
            Log.e("Invoke Error", "error: method[setSessionId] can not be found");
        }
    }

    @Override
    public final void setSessionTimeout(int a, int b, int c, OnAsyncTaskCallback callback) {
        if (!isSdkReady()) return;
        Class listenerClass = reflector.findClass("com.draletro.play.api.OnAsyncTaskCallback");
        if (listenerClass != null) {
            // The wrapper is built by ReflectionHelper.createProxy in the plugin class loader, so
            // the SDK sees its own OnAsyncTaskCallback type.
            Object proxyCallback = ReflectionHelper.createProxy(reflector.classLoader, listenerClass, callback);
            Method method = PluginBridge.findMethod(sdkInstance, "setSessionTimeout", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, listenerClass});
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, new Object[]{a, b, c, proxyCallback});
            } else {
                Log.e("Invoke Error", "error: method[setSessionTimeout] can not be found");
            }
            // Returns here so the not-found log below runs only when the callback interface is
            // missing.
            return;
        }
        Log.e("SDKProxy", "getFileData: com.draletro.play.api.OnAsyncTaskCallback not found ");
    }

    @Override
    public final void setSharpRatio(int sharpRatio) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setSharpRatio", new Class[]{Integer.TYPE});
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, new Object[]{sharpRatio});
        } else {
            Log.e("Invoke Error", "error: method[setSharpRatio] can not be found");
        }
    }
}
