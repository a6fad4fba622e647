/*
 * Forwards each ILightPlay call to the SDK object held in sdkInstance by finding the method of the
 * same name through PluginBridge and invoking it by reflection. Every method first checks
 * isSdkReady and returns without doing anything if it reports false. Arguments are then turned
 * into the SDK's own types, which are loaded by name through reflector: host enums become the SDK
 * enum constant at the same ordinal, host listeners are wrapped in proxies built on
 * reflector.classLoader, and view-based calls create an SDK LightPlayView and attach it to the
 * caller's view. If the target method is not found, the call is logged under "Invoke Error" and
 * dropped, and nothing is returned to the caller.
 */
package com.draletro.impl.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.BaseCallBack;
import com.draletro.play.sdk.IDownloadLimitListener;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.IUploadListener;
import com.draletro.play.sdk.LightPlayView;
import com.draletro.play.sdk.OnAudioListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnScreenshotCallBack;
import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayMode;
import com.draletro.play.sdk.PlayQualityLevel;
import com.draletro.play.sdk.PlayStreamFitType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * LightPlayProxy
 * <p>处理对于ILightPlay 方法的反射调用
 */
public final class LightPlayProxy implements ILightPlay {

    /**
     * Log tag used only when an SDK class cannot be loaded; a missing method is logged under the
     * literal tag "Invoke Error" instead.
     */
    private static final String TAG = "SDKProxy";

    /**
     * Receiver of every reflective call, held as a plain Object, so each SDK method is reached
     * only through PluginBridge.findMethod and invokeMethod.
     */
    public Object sdkInstance;

    /**
     * Shared PluginBridge singleton: loadClass resolves SDK type names, and its classLoader is the
     * loader the listener proxies are created with.
     */
    public final PluginBridge reflector = PluginBridge.getInstance();

    public OnPlayStreamParamsListener streamParamsListener;

    /**
     * Wraps the host listener in a proxy that implements the SDK's own IDownloadLimitListener,
     * loaded by name, and forwards that proxy. The method lookup uses the SDK interface as the
     * parameter type, not the host one. If the interface cannot be loaded, the call is logged and
     * abandoned before any lookup.
     */
    @Override
    public final void setSpeedAdjustListener(IDownloadLimitListener iDownloadLimitListener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> downloadLimitClz = reflector.loadClass("com.draletro.play.api.network.IDownloadLimitListener");
        if (downloadLimitClz == null) {
            Log.e(TAG, "setSpeedAdjustListener: com.draletro.play.api.network.IDownloadLimitListener not found ");
            return;
        }
        // The proxy implements the SDK interface and delegates to the host listener, so the SDK
        // receives an object of a type it knows.
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, downloadLimitClz, iDownloadLimitListener);
        Method method = PluginBridge.findMethod(sdkInstance, "setSpeedAdjustListener", new Class[]{downloadLimitClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[setSpeedAdjustListener] can not be found");
        }
    }

    /**
     * Converts the host enum by ordinal, not by name. For example, a host value with ordinal 2
     * becomes enumConstants[2] of the SDK enum, so both enums must declare their constants in the
     * same order.
     */
    @Override
    public final void setStreamFitType(PlayStreamFitType fitType) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> streamFitTypeClz = reflector.loadClass("com.draletro.play.api.PlayStreamFitType");
        if (streamFitTypeClz == null) {
            Log.e(TAG, "setStreamFitType: com.draletro.play.api.PlayStreamFitType not found ");
            return;
        }
        Object[] enumConstants = streamFitTypeClz.getEnumConstants();
        // Skips the call without logging when the loaded class is not an enum (getEnumConstants
        // returns null) or the SDK enum has fewer constants than the host ordinal needs.
        if (enumConstants == null || fitType.ordinal() >= enumConstants.length) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "setStreamFitType", new Class[]{streamFitTypeClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{enumConstants[fitType.ordinal()]});
        } else {
            Log.e("Invoke Error", "error: method[setStreamFitType] can not be found");
        }
    }

    /**
     * The three host enums are each converted against their matching SDK class through
     * getEnumConstant, and audioBitrate is passed through unchanged.
     */
    @Override
    public final void setStreamParams(PlayQualityLevel quality, PlayFrameRate frameRate, PlayBitRate bitRate, int audioBitrate) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> qualityClz = reflector.loadClass("com.draletro.play.api.PlayQualityLevel");
        Class<?> frameRateClz = reflector.loadClass("com.draletro.play.api.PlayFrameRate");
        Class<?> bitRateClz = reflector.loadClass("com.draletro.play.api.PlayBitRate");

        // The parameter type array must match the SDK signature in order and kind; int.class means
        // the SDK method must take a primitive int, not Integer.
        Method method = PluginBridge.findMethod(sdkInstance, "setStreamParams", new Class[]{qualityClz, frameRateClz, bitRateClz, int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method,
                    new Object[]{getEnumConstant(qualityClz, quality), getEnumConstant(frameRateClz, frameRate)
                            , getEnumConstant(bitRateClz, bitRate), audioBitrate});
        } else {
            Log.e("Invoke Error", "error: method[setStreamParams] can not be found");
        }
    }

    /**
     * Primitive arguments are boxed into the Object array, and Method.invoke unboxes them to match
     * the int parameter found by the lookup.
     */
    @Override
    public final void setStreamProtocol(int protocol) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setStreamProtocol", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{protocol});
        } else {
            Log.e("Invoke Error", "error: method[setStreamProtocol] can not be found");
        }
    }

    /**
     * Builds a list of SDK PlayMode constants by ordinal. A null or empty input, or a null
     * constant array, still forwards an empty list. Modes whose ordinal is out of range are
     * dropped: given host ordinals [0, 5] and three SDK constants, only constant 0 is sent.
     * Duplicates are kept.
     */
    @Override
    public final void setSupportPlayMode(List<PlayMode> supportModes) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> playModeClz = reflector.loadClass("com.draletro.play.api.PlayMode");
        ArrayList<Object> playModes = new ArrayList<>();
        Object[] enumConstants = playModeClz.getEnumConstants();
        if(supportModes!=null&&supportModes.size()>0&&enumConstants!=null){
            for(PlayMode playMode:supportModes){
                if(playMode.ordinal()<enumConstants.length){
                  playModes.add(enumConstants[playMode.ordinal()]);
                }
            }
        }
        // The lookup uses raw List.class because generic element types are erased at runtime; the
        // list actually holds SDK enum objects.
        Method method = PluginBridge.findMethod(sdkInstance, "setSupportPlayMode", new Class[]{List.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{playModes});
        } else {
            Log.e("Invoke Error", "error: method[setSupportPlayMode] can not be found");
        }
    }

    /**
     * The lookup uses long.class, so the SDK method must declare a primitive long parameter.
     */
    @Override
    public final void setTargetUuid(long uuid) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setTargetUuid", new Class[]{long.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{uuid});
        } else {
            Log.e("Invoke Error", "error: method[setTargetUuid] can not be found");
        }
    }

    /**
     * Forwards the uid as a primitive int, using the same lookup-then-invoke pattern as
     * setStreamProtocol.
     */
    @Override
    public final void setTrafficStatsUid(int uid) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setTrafficStatsUid", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{uid});
        } else {
            Log.e("Invoke Error", "error: method[setTrafficStatsUid] can not be found");
        }
    }

    /**
     * Forwards the policy value unchanged as a primitive int.
     */
    @Override
    public final void setUserPolicy(int policy) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setUserPolicy", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{policy});
        } else {
            Log.e("Invoke Error", "error: method[setUserPolicy] can not be found");
        }
    }

    /**
     * The boolean is boxed for invocation and matched against a primitive boolean parameter.
     */
    @Override
    public final void setVibrate(boolean vibrate) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "setVibrate", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{vibrate});
        } else {
            Log.e("Invoke Error", "error: method[setVibrate] can not be found");
        }
    }

    /**
     * Forwards the volume as is; no range is checked here.
     */
    @Override
    public final void setVolume(int volume) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "setVolume", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{volume});
        } else {
            Log.e("Invoke Error", "error: method[setVolume] can not be found");
        }

    }

    /**
     * Forwards the id unchanged as a primitive long.
     */
    @Override
    public final void setWallPaperID(long id) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setWallPaperID", new Class[]{long.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{id});
        } else {
            Log.e("Invoke Error", "error: method[setWallPaperID] can not be found");
        }
    }

    /**
     * Forwards the flag as a primitive boolean.
     */
    @Override
    public final void setWifiLowLatency(boolean lowLatency) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "setWifiLowLatency", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{lowLatency});
        } else {
            Log.e("Invoke Error", "error: method[setWifiLowLatency] can not be found");
        }
    }

    /**
     * Forwards the flag as a primitive boolean to the SDK method of the same name.
     */
    @Override
    public final void showCursor(boolean show) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "showCursor", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{show});
        } else {
            Log.e("Invoke Error", "error: method[showCursor] can not be found");
        }
    }

    /**
     * Wraps audioListener in a proxy of the SDK's OnAudioListener and forwards it as the single
     * argument of the SDK's startAudioRecord. If that interface cannot be loaded, the call is
     * logged and abandoned.
     */
    @Override
    public final void startAudioRecord(boolean start, OnAudioListener audioListener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> audioListenerClz = reflector.loadClass("com.draletro.play.api.OnAudioListener");
        if (audioListenerClz == null) {
            Log.e(TAG, "startAudioRecord: com.draletro.play.api.OnAudioListener not found ");
            return;
        }
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, audioListenerClz, audioListener);
        Method method = PluginBridge.findMethod(sdkInstance, "startAudioRecord", new Class[]{audioListenerClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[startAudioRecord] can not be found");
        }
    }

    /**
     * Host-only variant; the String is passed unchanged and matched as String.class.
     */
    @Override
    public final void startDirectConnect(String host) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "startDirectConnect", new Class[]{String.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{host});
        } else {
            Log.e("Invoke Error", "error: method[startDirectConnect] can not be found");
        }
    }

    /**
     * Creates the SDK LightPlayView through its (Context) constructor, passing activity as the
     * context. The view is added to the host sdkView with full-size layout params before the SDK
     * method is called. The lookup then uses the created view's runtime class as the second
     * parameter type.
     */
    @Override
    public final void startDirectConnect(String host, LightPlayView sdkView, Activity activity) {
        if (!isSdkReady()) {
            return;
        }
        PluginBridge.InvokeArgs invokeArgs = new PluginBridge.InvokeArgs();
        invokeArgs.paramTypes = new Class[]{Context.class};
        invokeArgs.args = new Object[]{activity};
        Object playView = reflector.newInstance("com.draletro.play.api.LightPlayView", invokeArgs);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The cast requires the SDK view to be an android.view.View; addLpView is how the SDK view
        // is placed inside the host LightPlayView.
        sdkView.addLpView((View) playView, lp);
        Method method = PluginBridge.findMethod(this.sdkInstance, "startDirectConnect", new Class[]{String.class, playView.getClass(), Activity.class});
        if (method != null) {
            PluginBridge.invokeMethod(this.sdkInstance, method, new Object[]{host, playView, activity});
        } else {
            Log.e("Invoke Error", "error: method[startDirectConnect] can not be found");
        }
    }

    /**
     * A null parameter-type array and a null argument array are used for the zero-argument lookup
     * and call.
     */
    @Override
    public final void startPlay() {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "startPlay", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[startPlay] can not be found");
        }
    }

    /**
     * Follows the same view setup as startDirectConnect: build the SDK view, attach it full size
     * to sdkView, then look up startPlay by the view's runtime class and Activity.
     */
    @Override
    public final void startPlay(LightPlayView sdkView, Activity activity) {
        if (!isSdkReady()) {
            return;
        }
        PluginBridge.InvokeArgs invokeArgs = new PluginBridge.InvokeArgs();
        invokeArgs.paramTypes = new Class[]{Context.class};
        invokeArgs.args = new Object[]{activity};
        Object playView = reflector.newInstance("com.draletro.play.api.LightPlayView", invokeArgs);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        sdkView.addLpView((View) playView, lp);
        Method method = PluginBridge.findMethod(this.sdkInstance, "startPlay", new Class[]{playView.getClass(), Activity.class});
        if (method != null) {
            PluginBridge.invokeMethod(this.sdkInstance, method, new Object[]{playView, activity});
        } else {
            Log.e("Invoke Error", "error: method[startPlay] can not be found");
        }
    }

    /**
     * Zero-argument forward using null parameter types and null arguments.
     */
    @Override
    public final void startRecording() {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "startRecording", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[startRecording] can not be found");
        }
    }

    /**
     * Uses the same setup as startPlay(LightPlayView, Activity); a new SDK view is created and
     * attached to sdkView on every call.
     */
    @Override
    public final void startRender(LightPlayView sdkView, Activity activity) {
        if (!isSdkReady()) {
            return;
        }
        PluginBridge.InvokeArgs invokeArgs = new PluginBridge.InvokeArgs();
        invokeArgs.paramTypes = new Class[]{Context.class};
        invokeArgs.args = new Object[]{activity};
        Object playView = reflector.newInstance("com.draletro.play.api.LightPlayView", invokeArgs);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        sdkView.addLpView((View) playView, lp);
        Method method = PluginBridge.findMethod(this.sdkInstance, "startRender", new Class[]{playView.getClass(), Activity.class});
        if (method != null) {
            PluginBridge.invokeMethod(this.sdkInstance, method, new Object[]{playView, activity});
        } else {
            Log.e("Invoke Error", "error: method[startRender] can not be found");
        }
    }

    /**
     * Wraps the host callback in a proxy of the SDK's OnScreenshotCallBack and forwards it to the
     * SDK's startScreenshot.
     */
    @Override
    public final void startScreenshot(OnScreenshotCallBack callBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> screenshotCallBackClz = reflector.loadClass("com.draletro.play.api.OnScreenshotCallBack");
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, screenshotCallBackClz, callBack);
        Method method = PluginBridge.findMethod(sdkInstance, "startScreenshot", new Class[]{screenshotCallBackClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[startScreenshot] can not be found");
        }
    }

    /**
     * Zero-argument forward to the SDK's startZoom.
     */
    @Override
    public final void startZoom() {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "startZoom", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[startZoom] can not be found");
        }
    }

    /**
     * Zero-argument forward; pairs with startRecording on the SDK side.
     */
    @Override
    public final void stopRecording() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "stopRecording", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[stopRecording] can not be found");
        }
    }

    /**
     * Zero-argument forward; pairs with startZoom.
     */
    @Override
    public final void stopZoom() {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "stopZoom", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[stopZoom] can not be found");
        }
    }

    /**
     * Forwards the flag as a primitive boolean.
     */
    @Override
    public final void tryH264(boolean isTryed) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "tryH264", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{isTryed});
        } else {
            Log.e("Invoke Error", "error: method[tryH264] can not be found");
        }
    }

    /**
     * Passes through the same isSdkReady gate as every other call, then invokes the SDK's
     * no-argument uninit.
     */
    @Override
    public final void uninit() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "uninit", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[uninit] can not be found");
        }
    }

    /**
     * JSONObject is an Android platform type, so it is passed unchanged and looked up as
     * JSONObject.class, while the callback is proxied to the SDK's BaseCallBack interface.
     */
    @Override
    public final void updateBaseInfo(JSONObject baseJson, BaseCallBack baseCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> baseCallBackClz = reflector.loadClass("com.draletro.play.api.BaseCallBack");
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, baseCallBackClz, baseCallBack);
        Method method = PluginBridge.findMethod(sdkInstance, "updateBaseInfo", new Class[]{JSONObject.class, baseCallBackClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{baseJson, proxy});
        } else {
            Log.e("Invoke Error", "error: method[updateBaseInfo] can not be found");
        }
    }

    /**
     * Forwards the token string unchanged.
     */
    @Override
    public final void updateToken(String token) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "updateToken", new Class[]{String.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{token});
        } else {
            Log.e("Invoke Error", "error: method[updateToken] can not be found");
        }
    }

    /**
     * The SDK listener interface is loaded from a different package than the other callbacks. If
     * it is missing, the call is logged and abandoned before any proxy is built.
     */
    @Override
    public final void uploadLocalLog(IUploadListener listener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> uploadListenerClz = reflector.loadClass("com.draletro.core.common.upload.IUploadListener");
        if (uploadListenerClz == null) {
            Log.e(TAG, "uploadLocalLog: com.draletro.core.common.upload.IUploadListener not found ");
            return;
        }
        Object proxy = ReflectionHelper.createProxy(reflector.classLoader, uploadListenerClz, listener);
        Method method = PluginBridge.findMethod(sdkInstance, "uploadLocalLog", new Class[]{uploadListenerClz});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[uploadLocalLog] can not be found");
        }
    }

    /**
     * Forwards the flag as a primitive boolean.
     */
    @Override
    public final void useSDKInputUi(boolean isUsed) {
        if (!isSdkReady()) {
            return;
        }

        Method method = PluginBridge.findMethod(sdkInstance, "useSDKInputUi", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{isUsed});
        } else {
            Log.e("Invoke Error", "error: method[useSDKInputUi] can not be found");
        }
    }
}
