/*
 * Forwards each ILightPlay call to the plugin object held in sdkInstance, resolving the target
 * method through PluginBridge by name and exact parameter types. Host callbacks are wrapped as
 * dynamic proxies of the matching com.draletro.play.api interfaces, so the plugin receives types
 * from its own class loader. Results are converted back to host types: enums by constant name, the
 * color space through its int value field, and input-device entries by copying each object.
 * Strings, Bundles and ints are cast directly. When the plugin side is not ready, or a method is
 * missing, each call logs and then returns a per-method default instead of throwing.
 */
package com.draletro.impl.proxy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.BitrateAdjustMode;
import com.draletro.play.sdk.DevMode;
import com.draletro.play.sdk.EColorSpace;
import com.draletro.play.sdk.FileTransferAction;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.InputEntity;
import com.draletro.play.sdk.LogAdapter;
import com.draletro.play.sdk.OnCatonListener;
import com.draletro.play.sdk.OnControlVPadCallBack;
import com.draletro.play.sdk.OnFileDataCallBack;
import com.draletro.play.sdk.OnFrameCaptureCallback;
import com.draletro.play.sdk.OnFrameInfoListener;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnLogUploadListener;
import com.draletro.play.sdk.OnPlayNetStatusListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnStatsReportListener;
import com.draletro.play.sdk.OnUserResouceInfoCallBack;
import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ILightPlay by looking up each method on sdkInstance by name and parameter types, then
 * invoking it reflectively. Host code uses the com.draletro.play.sdk types, while the implementation
 * lives in classes loaded through PluginBridge. Every call checks isSdkReady first. Until that
 * passes, a call does nothing or returns a fixed default.
 */
public final class LightPlayProxy implements ILightPlay {
    public static LightPlayProxy instance;
    /**
     * Taken once, when the proxy is constructed. isSdkReady also checks it for null, so if the
     * bridge singleton is missing, every call falls back to its default.
     */
    public final PluginBridge reflector = PluginBridge.getInstance();
    public final CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();

    /**
     * The plugin-side object that every call targets. While it is null, isSdkReady fails, so each
     * method returns early with its default.
     */
    public Object sdkInstance;
    public ArrayList statusListeners;
    public ArrayList errorListeners;
    public ArrayList logListeners;
    public ArrayList statusExListeners;
    public FileTransferAction fileTransferAction;
    public OnGameDataListener gameDataListener;
    public LogAdapter logAdapter;
    public OnPlayNetStatusListener netStatusListener;
    public OnPlayPreparedListener playPreparedListener;
    public OnPlayStreamParamsListener streamParamsListener;
    public OnStatsReportListener statsReportListener;
    public OnFrameInfoListener frameInfoListener;
    public OnCatonListener catonListener;

    // Maps an enum value onto the constant with the same ordinal in another enum class.
    public static Object getEnumConstant(Class<?> enumClass, Enum<?> source) {
        // Example: a source with ordinal 2 and an enumClass with four constants gives that class's
        // constant at index 2. An ordinal of 4 or more gives null, and so does a non-enum class,
        // whose getEnumConstants is null. The getters below convert by name instead.
        if (enumClass.getEnumConstants() != null && source.ordinal() < enumClass.getEnumConstants().length) {
            return enumClass.getEnumConstants()[source.ordinal()];
        }
        return null;
    }

    /**
     * Every public method calls this first. Each failed check writes a debug log line, so calls
     * made before init leave one log entry per call.
     */
    public final boolean isSdkReady() {
        if (reflector == null || sdkInstance == null) {
            Logger.logDebug("SDKProxy", "SDK init is not finished!!!");
            return false;
        }
        return true;
    }

    @Override
    public final void allocateControlVPad(OnControlVPadCallBack callback, int padId) {
        if (!isSdkReady()) return;
        // The class must come from the plugin loader, because findMethod matches the plugin's
        // declared parameter type, not the host's OnControlVPadCallBack. The proxy is built in
        // reflector.classLoader so the plugin can call back into the host callback.
        Class<?> callbackClass = reflector.loadClass("com.draletro.play.api.OnControlVPadCallBack");
        Object proxyCallback = ReflectionHelper.createProxy(reflector.classLoader, callbackClass, callback);
        // The lookup uses int.class, not Integer.class, so it matches a primitive int parameter.
        // padId is boxed into the argument array, and reflective invocation unboxes it.
        Method method = PluginBridge.findMethod(sdkInstance, "allocateControlVPad", new Class[]{callbackClass, int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxyCallback, padId});
        } else {
            Log.e("Invoke Error", "error: method[allocateControlVPad] can not be found");
        }
    }

    @Override
    public final void asyncUploadLog(Context context, OnLogUploadListener listener) {
        if (!isSdkReady()) return;
        Class<?> listenerClass = reflector.loadClass("com.draletro.play.api.OnLogUploadListener");
        if (listenerClass == null) {
            Log.e("SDKProxy", "asyncUploadLog: com.draletro.play.api.OnLogUploadListener not found ");
            return;
        }
        // The host listener is wrapped in a proxy of the plugin-loaded interface. This matters
        // because the plugin's asyncUploadLog signature takes that interface, not
        // com.draletro.play.sdk.OnLogUploadListener.
        Object proxyListener = ReflectionHelper.createProxy(reflector.classLoader, listenerClass, listener);
        Method method = PluginBridge.findMethod(sdkInstance, "asyncUploadLog", new Class[]{Context.class, listenerClass});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{context, proxyListener});
        } else {
            Log.e("Invoke Error", "error: method[asyncUploadLog] can not be found");
        }
    }

    @Override
    public final void captureFrame(OnFrameCaptureCallback callback) {
        if (!isSdkReady()) return;
        // If the plugin interface cannot be loaded, the method logs and returns without calling
        // the plugin, so the host callback is never invoked.
        Class<?> callbackClass = reflector.loadClass("com.draletro.play.api.OnFrameCaptureCallback");
        if (callbackClass == null) {
            Log.e("SDKProxy", "captureFrame: com.draletro.play.api.OnFrameCaptureCallback not found ");
            return;
        }
        Object proxyCallback = ReflectionHelper.createProxy(reflector.classLoader, callbackClass, callback);
        Method method = PluginBridge.findMethod(sdkInstance, "captureFrame", new Class[]{callbackClass});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxyCallback});
        } else {
            Log.e("Invoke Error", "error: method[captureFrame] can not be found");
        }
    }

    @Override
    public final void closeSensor(int sensorType) {
        if (!isSdkReady()) return;
        // sensorType is passed through unchanged. Its meaning is defined by the plugin's
        // closeSensor, not by this class.
        Method method = PluginBridge.findMethod(sdkInstance, "closeSensor", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{sensorType});
        } else {
            Log.e("Invoke Error", "error: method[closeSensor] can not be found");
        }
    }

    @Override
    public final Object debug_get(String key) {
        // The plugin's return value is passed back as-is, with no conversion. It may be an
        // instance of a plugin-loaded class. Null comes back before init, when the method is
        // missing, or when the plugin itself returns null.
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "debug_get", new Class[]{String.class});
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, new Object[]{key});
        } else {
            Log.e("Invoke Error", "error: method[debug_get] can not be found");
        }
        return result;
    }

    @Override
    public final boolean debug_set(String key, Object value1, Object value2, Object value3, Object value4) {
        if (!isSdkReady()) return false;
        Object result;
        // All four value parameters are looked up as Object.class, so the plugin method must
        // declare exactly (String, Object, Object, Object, Object) for the lookup to match.
        Method method = PluginBridge.findMethod(sdkInstance, "debug_set", new Class[]{String.class, Object.class, Object.class, Object.class, Object.class});
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, new Object[]{key, value1, value2, value3, value4});
        } else {
            Log.e("Invoke Error", "error: method[debug_set] can not be found");
            result = null;
        }
        // A missing method or a null plugin result answers false, as before init.
        return result != null && (Boolean) result;
    }

    @Override
    public final void disableAllInputCmd(boolean disable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "disableAllInputCmd", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{disable});
        } else {
            Log.e("Invoke Error", "error: method[disableAllInputCmd] can not be found");
        }
    }

    @Override
    public final void disableDecodeFlow() {
        if (!isSdkReady()) return;
        // A null parameter-type array asks for the no-argument overload. Null is also passed as
        // the argument array when it is invoked. The same pattern recurs in every getter below
        // that takes no arguments.
        Method method = PluginBridge.findMethod(sdkInstance, "disableDecodeFlow", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[disableDecodeFlow] can not be found");
        }
    }

    @Override
    public final void disableInputMouseAndKeyBoard(boolean disable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "disableInputMouseAndKeyBoard", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{disable});
        } else {
            Log.e("Invoke Error", "error: method[disableInputMouseAndKeyBoard] can not be found");
        }
    }

    @Override
    public final void enableAutoRequestPermission(boolean enable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "enableAutoRequestPermission", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{enable});
        } else {
            Log.e("Invoke Error", "error: method[enableAutoRequestPermission] can not be found");
        }
    }

    @Override
    public final void enableNativeIME(boolean enable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "enableNativeIME", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{enable});
        } else {
            Log.e("Invoke Error", "error: method[enableNativeIME] can not be found");
        }
    }

    @Override
    public final void enableVfr(boolean enable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "enableVfr", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{enable});
        } else {
            Log.e("Invoke Error", "error: method[enableVfr] can not be found");
        }
    }

    @Override
    public final void fileExplorer(int option) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "fileExplorer", new Class[]{int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{option});
        } else {
            Log.e("Invoke Error", "error: method[fileExplorer] can not be found");
        }
    }

    @Override
    public final void forceH265(boolean enable) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "forceH265", new Class[]{boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{enable});
        } else {
            Log.e("Invoke Error", "error: method[forceH265] can not be found");
        }
    }

    @Override
    public final List<InputEntity> getAllInputDeviceInfo() {
        // Before init the result is null. After init, a missing method or a null plugin result
        // gives an empty list instead.
        if (!isSdkReady()) return null;
        ArrayList<InputEntity> entities = new ArrayList<>();
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getAllInputDeviceInfo", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getAllInputDeviceInfo] can not be found");
        }
        // This cast sits outside the try block. A plugin result that is not a List throws
        // ClassCastException to the caller rather than being logged.
        List list = (List) result;
        // The plugin-side InputEntity class is loaded even when the list is null. It is the source
        // type from which copyInstance reads fields into the host InputEntity.
        Class<?> targetClass = reflector.loadClass("com.draletro.core.api.InputEntity");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    // Each element is copied on its own. A null copy or an exception skips only
                    // that element. Example: if the plugin returns three entries and copying the
                    // second throws, the caller gets a list of two.
                    InputEntity entity = (InputEntity) ReflectionHelper.copyInstance(InputEntity.class, targetClass, list.get(i));
                    if (entity != null) {
                        entities.add(entity);
                    }
                } catch (Exception e) {
                    Logger.logException("SDKProxy", "getAllInputDeviceInfo", e);
                }
            }
        }
        return entities;
    }

    @Override
    public final void getAllUserResourceInfo(OnUserResouceInfoCallBack callback) {
        if (!isSdkReady()) return;
        Class<?> callbackClass = reflector.loadClass("com.draletro.play.api.OnUserResouceInfoCallBack");
        if (callbackClass == null) {
            Log.e("SDKProxy", "getAllUserResourceInfo: com.draletro.play.api.OnUserResouceInfoCallBack not found ");
            return;
        }
        // Unlike the other callback methods, this one builds the proxy directly with
        // Proxy.newProxyInstance and a UserResourceCallbackHandler, not with
        // ReflectionHelper.createProxy. The same host callback is passed as both handler
        // arguments.
        Object proxy = Proxy.newProxyInstance(reflector.classLoader, new Class[]{callbackClass}, new UserResourceCallbackHandler(callback, callback));
        Method method = PluginBridge.findMethod(sdkInstance, "getAllUserResourceInfo", new Class[]{callbackClass});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{proxy});
        } else {
            Log.e("Invoke Error", "error: method[getAllUserResourceInfo] can not be found");
        }
    }

    @Override
    public final PlayBitRate getBitRate() {
        if (!isSdkReady()) {
            // MIDDLE is used both before init and when the plugin gives no result, so callers
            // cannot tell these cases apart.
            return PlayBitRate.MIDDLE;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getBitRate", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getBitRate] can not be found");
        }
        // The conversion between class loaders goes by constant name, not ordinal. A missing
        // method or a null result gives the default above. Otherwise the plugin must return an
        // enum whose name also exists in PlayBitRate, or the cast, name() or valueOf throws. The
        // same rule holds for getBitrateAdjustMode, getDevMode and getFrameRate.
        return result == null ? PlayBitRate.MIDDLE : PlayBitRate.valueOf(((Enum<?>) result).name());
    }

    @Override
    public final int getBitRateKbps() {
        if (!isSdkReady()) {
            return 0;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getBitRateKbps", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getBitRateKbps] can not be found");
        }
        // A missing method or a null plugin result gives 0, as before init.
        return result == null ? 0 : (Integer) result;
    }

    @Override
    public final BitrateAdjustMode getBitrateAdjustMode() {
        if (!isSdkReady()) {
            // VQ_FIRST is the default both before init and for a missing method or null result.
            // Otherwise the name-based conversion described for getBitRate applies.
            return BitrateAdjustMode.VQ_FIRST;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getBitrateAdjustMode", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getBitrateAdjustMode] can not be found");
        }
        return result == null ? BitrateAdjustMode.VQ_FIRST : BitrateAdjustMode.valueOf(((Enum<?>) result).name());
    }

    @Override
    public final String getChargeId() {
        // Returns "" only before init. A missing method or a null plugin result returns null, and
        // a non-String result throws ClassCastException. getEngineServerIp and getFlowId behave
        // the same way.
        if (!isSdkReady()) {
            return "";
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getChargeId", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getChargeId] can not be found");
        }
        return (String) result;
    }

    @Override
    public final Bundle getClientAreaInfo() {
        // The Bundle is not converted. A non-Bundle plugin result throws ClassCastException, and a
        // missing method returns null, the same as before init.
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getClientAreaInfo", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getClientAreaInfo] can not be found");
        }
        return (Bundle) result;
    }

    @Override
    public final EColorSpace getColorSpace() {
        // The color space is converted by its numeric value rather than by name or ordinal. The
        // plugin's result only needs a public int-compatible field called value.
        if (!isSdkReady()) {
            return EColorSpace.VIDEO_CS_DEFAULT;
        }
        try {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "getColorSpace", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[getColorSpace] can not be found");
            }
            if (result != null) {
                // getField sees only public fields, inherited ones included. A missing or
                // inaccessible field is caught below and silently gives VIDEO_CS_DEFAULT. A field
                // that cannot be read as an int throws IllegalArgumentException, which is not
                // caught. Example: a value of 3 is passed to getColorSpaceByValue(3).
                int value = result.getClass().getField("value").getInt(result);
                return EColorSpace.getColorSpaceByValue(value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        return EColorSpace.VIDEO_CS_DEFAULT;
    }

    @Override
    public final int getCurrentVPadId() {
        if (!isSdkReady()) {
            return 0;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getCurrentVPadId", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getCurrentVPadId] can not be found");
        }
        // As in getBitRateKbps, a missing method or a null result gives 0.
        return result == null ? 0 : (Integer) result;
    }

    @Override
    public final DevMode getDevMode() {
        if (!isSdkReady()) {
            // PHONE_DEV_NULL is the default both before init and for a missing method or null
            // result.
            return DevMode.PHONE_DEV_NULL;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getDevMode", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getDevMode] can not be found");
        }
        return result == null ? DevMode.PHONE_DEV_NULL : DevMode.valueOf(((Enum<?>) result).name());
    }

    @Override
    public final String getDownloadImageUrlWithFile(String fileId) {
        // Unlike getChargeId and the other String getters, this returns null rather than "" before
        // init. So null covers all three failure cases here: before init, a missing method, and a
        // null result.
        if (!isSdkReady()) return null;
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getDownloadImageUrlWithFile", new Class[]{String.class});
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, new Object[]{fileId});
        } else {
            Log.e("Invoke Error", "error: method[getDownloadImageUrlWithFile] can not be found");
        }
        return (String) result;
    }

    @Override
    public final int getEngineServerBasePort() {
        // The default of 0 cannot be told apart from a port the plugin actually reports as 0.
        if (!isSdkReady()) {
            return 0;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getEngineServerBasePort", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getEngineServerBasePort] can not be found");
        }
        // As in getBitRateKbps, a missing method or a null result gives 0.
        return result == null ? 0 : (Integer) result;
    }

    @Override
    public final String getEngineServerIp() {
        // The split is the same as in getChargeId: "" before init, but null from a missing method
        // or a null plugin result.
        if (!isSdkReady()) {
            return "";
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getEngineServerIp", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getEngineServerIp] can not be found");
        }
        return (String) result;
    }

    @Override
    public final void getFileData(String url, String fileType, OnFileDataCallBack callback) {
        if (!isSdkReady()) return;
        // The callback interface is loaded from the plugin loader so the lookup can match the
        // plugin's parameter type. If it is missing, the call logs and returns without fetching
        // anything.
        Class<?> callbackClass = reflector.loadClass("com.draletro.play.api.OnFileDataCallBack");
        if (callbackClass == null) {
            Log.e("SDKProxy", "getFileData: com.draletro.play.api.OnFileDataCallBack not found ");
            return;
        }
        Object proxyCallback = ReflectionHelper.createProxy(reflector.classLoader, callbackClass, callback);
        // The parameter order must match the plugin's declared signature exactly: url, fileType,
        // then the callback.
        Method method = PluginBridge.findMethod(sdkInstance, "getFileData", new Class[]{String.class, String.class, callbackClass});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[]{url, fileType, proxyCallback});
        } else {
            Log.e("Invoke Error", "error: method[getFileData] can not be found");
        }
    }

    @Override
    public final String getFlowId() {
        // "" before init, but null when the method is missing or the plugin returns null.
        if (!isSdkReady()) {
            return "";
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getFlowId", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getFlowId] can not be found");
        }
        return (String) result;
    }

    @Override
    public final PlayFrameRate getFrameRate() {
        if (!isSdkReady()) {
            // F60 is returned before init and for a missing method or null result. Any other
            // result is converted by constant name, as in getBitRate.
            return PlayFrameRate.F60;
        }
        Object result = null;
        Method method = PluginBridge.findMethod(sdkInstance, "getFrameRate", null);
        if (method != null) {
            result = PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[getFrameRate] can not be found");
        }
        return result == null ? PlayFrameRate.F60 : PlayFrameRate.valueOf(((Enum<?>) result).name());
    }
}
