/*
 * Implements the public play SDK interface by forwarding each call through reflection to an SDK
 * object whose classes come from a plugin class loader. Each method first returns early if
 * isSdkReady() is false. Otherwise it looks up the target method on sdkInstance by name and exact
 * parameter types, invokes it, and only logs if the lookup fails. Values whose types differ
 * between the two class loaders are converted first: callbacks are wrapped in proxies of the
 * plugin-side interface, enums are mapped by ordinal, and data objects are copied into plugin-side
 * classes. Both release methods null out sdkInstance and the listener fields, clear the shared
 * CallbackRegistry collections and reset static LibPaths state.
 */
package com.draletro.impl.proxy;

import android.util.Log;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.ActionType;
import com.draletro.play.sdk.AddressConfig;
import com.draletro.play.sdk.BitrateAdjustMode;
import com.draletro.play.sdk.GameAction;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.InputEntity;
import com.draletro.play.sdk.OnCatonListener;
import com.draletro.play.sdk.OnControlVPadCallBack;
import com.draletro.play.sdk.OnFrameInfoListener;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnPlayNetStatusListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnRestartGameCallBack;
import com.draletro.play.sdk.OnStatsReportListener;
import com.draletro.play.sdk.OnWebAddressCallBack;
import com.draletro.play.sdk.PlayBitRate;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The class holds no plugin types in its signatures; every plugin type is resolved at call time by
 * name, so it compiles against the public SDK interfaces alone. Plugin-side class names are plain
 * strings, so renaming a plugin class silently breaks the matching forwarders.
 */
public final class LightPlayProxy implements ILightPlay {

    /**
     * Used only for the releaseGamePadAsync messages; method lookup failures log under the
     * separate "Invoke Error" tag instead.
     */
    private static final String TAG = "SDKProxy";

    /**
     * The plugin-side object every forwarded call is invoked on. Both release methods set it to
     * null after forwarding the release call.
     */
    public Object sdkInstance;

    /**
     * These listener references are all set to null by both release methods, after the plugin
     * release call.
     */
    public OnGameDataListener gameDataListener;
    public OnPlayPreparedListener playPreparedListener;
    /**
     * Raw ArrayLists: the element types are not declared, and release replaces each list with null
     * rather than emptying it.
     */
    public ArrayList statusListeners;
    public ArrayList statusExListeners;
    public ArrayList errorListeners;
    public ArrayList logListeners;
    public OnPlayNetStatusListener netStatusListener;
    public OnPlayStreamParamsListener streamParamsListener;
    public OnStatsReportListener statsReportListener;
    public OnFrameInfoListener frameInfoListener;
    public OnCatonListener catonListener;

    /**
     * Singleton that supplies loadClass and pluginClassLoader, which the enum, callback and data
     * conversions below depend on.
     */
    public final PluginBridge reflector = PluginBridge.getInstance();
    /**
     * Shared singleton, so the clear() calls in release empty its callbacks and listeners
     * collections for every holder of the instance, not just this proxy.
     */
    public final CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();

    @Override
    public final void prepareForParams(String param1, String param2, String param3) {
        if (!isSdkReady()) return;
        // The lookup matches on these exact types, which is how this overload is told apart from
        // the String, byte[], byte[] one below, even though both forward to a method named
        // prepareForParams.
        Class[] paramTypes = {String.class, String.class, String.class};
        Object[] paramValues = {param1, param2, param3};
        // A null result is not an error to the caller: the else branch only logs, and the method
        // returns normally without invoking anything.
        Method method = PluginBridge.findMethod(sdkInstance, "prepareForParams", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[prepareForParams] can not be found");
        }
    }

    @Override
    public final void prepareForParams(String param1, byte[] param2, byte[] param3) {
        if (!isSdkReady()) return;
        // byte[].class selects the plugin overload taking arrays; the arrays themselves are passed
        // through unconverted.
        Class[] paramTypes = {String.class, byte[].class, byte[].class};
        Object[] paramValues = {param1, param2, param3};
        Method method = PluginBridge.findMethod(sdkInstance, "prepareForParams", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[prepareForParams] can not be found");
        }
    }

    @Override
    public final void queryInputType() {
        if (!isSdkReady()) return;
        // For a no-argument call, null is passed both as the parameter type array here and as the
        // argument array to invoke.
        Method method = PluginBridge.findMethod(sdkInstance, "queryInputType", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[queryInputType] can not be found");
        }
    }

    @Override
    public final void recoverStream() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "recoverStream", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[recoverStream] can not be found");
        }
    }

    @Override
    public final void release() {
        // If the SDK is not ready, this returns before any state is cleared, so the reset below
        // only happens on the ready path.
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "release", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[release] can not be found");
        }

        // The clearing runs whether or not the plugin release method was found, so local state is
        // reset even when the forwarded call was skipped.
        gameDataListener = null;
        playPreparedListener = null;
        statusListeners = null;
        statusExListeners = null;
        errorListeners = null;
        logListeners = null;
        netStatusListener = null;
        streamParamsListener = null;
        statsReportListener = null;
        frameInfoListener = null;
        catonListener = null;
        sdkInstance = null;

        // Emptying the registry drops every callback and listener it held, so any later use has to
        // register them again.
        callbackRegistry.callbacks.clear();
        callbackRegistry.listeners.clear();
        // Resets the static LibPaths state. A pluginDexPath of "" and a null libPath are what a later
        // setup starts from.
        LibPaths.sdkReady = false;
        LibPaths.pluginDexPath = "";
        LibPaths.libPath = null;
    }

    @Override
    public final void release(boolean clearInputs) {
        if (!isSdkReady()) return;
        // boolean.class is the primitive type, so the lookup matches a plugin parameter of
        // primitive boolean; the value itself is boxed into the Object array.
        Class[] paramTypes = {boolean.class};
        Object[] paramValues = {clearInputs};
        Method method = PluginBridge.findMethod(sdkInstance, "release", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[release] can not be found");
        }

        gameDataListener = null;
        playPreparedListener = null;
        statusListeners = null;
        statusExListeners = null;
        errorListeners = null;
        logListeners = null;
        netStatusListener = null;
        streamParamsListener = null;
        statsReportListener = null;
        frameInfoListener = null;
        catonListener = null;
        sdkInstance = null;

        callbackRegistry.callbacks.clear();
        callbackRegistry.listeners.clear();
        LibPaths.sdkReady = false;
        LibPaths.pluginDexPath = "";
        LibPaths.libPath = null;
    }

    @Override
    public final void releaseControlVPad(OnControlVPadCallBack callback, int type) {
        if (!isSdkReady()) return;
        // The caller's callback implements the public SDK interface, which the plugin cannot
        // accept, so it is wrapped in a proxy created in the plugin class loader that implements
        // the plugin-side interface and stands in for it.
        Class coreCallbackClass = reflector.loadClass("com.draletro.play.api.OnControlVPadCallBack");
        Object proxyCallback =
                ReflectionHelper.createProxy(reflector.pluginClassLoader, coreCallbackClass, callback);
        Class[] paramTypes = {coreCallbackClass, int.class};
        Object[] paramValues = {proxyCallback, type};
        Method method = PluginBridge.findMethod(sdkInstance, "releaseControlVPad", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[releaseControlVPad] can not be found");
        }
    }

    @Override
    public final void releaseGamePadAsync(InputEntity inputEntity, OnWebAddressCallBack callback) {
        if (!isSdkReady()) return;
        Class coreCallbackClass = reflector.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        // Returns before building the proxy, so neither the callback nor the input entity is
        // passed on and the callback is never invoked by this call.
        if (coreCallbackClass == null) {
            Log.e(TAG, "releaseGamePadAsync: com.draletro.play.api.OnWebAddressCallBack not found ");
            return;
        }
        Object proxyCallback =
                ReflectionHelper.createProxy(reflector.pluginClassLoader, coreCallbackClass, callback);
        // The entity type is loaded from com.draletro.core.api, while the callback type above
        // comes from com.draletro.play.api.
        Class coreParamClass = reflector.loadClass("com.draletro.core.api.InputEntity");
        Object convertedParam = null;
        // copyInstance builds a plugin-side InputEntity from the caller's object, using the public
        // InputEntity class as the source type.
        try {
            convertedParam = ReflectionHelper.copyInstance(coreParamClass, InputEntity.class, inputEntity);
        } catch (Exception e) {
            // On failure convertedParam stays null and execution continues, so the plugin method
            // is still invoked with a null entity.
            Logger.logException(TAG, "releaseGamePadAsync", e);
        }
        Class[] paramTypes = {coreParamClass, coreCallbackClass};
        Object[] paramValues = {convertedParam, proxyCallback};
        Method method = PluginBridge.findMethod(sdkInstance, "getWebAddressAsync", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[getWebAddressAsync] can not be found");
        }
    }

    @Override
    public final void reportErrcode(int errCode) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {int.class};
        // The int is boxed into an Integer in the array; int.class in the type array keeps the
        // lookup on the primitive signature.
        Object[] paramValues = {errCode};
        Method method = PluginBridge.findMethod(sdkInstance, "reportErrcode", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[reportErrcode] can not be found");
        }
    }

    @Override
    public final void resetHangUpTime(int hangUpTime) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {int.class};
        Object[] paramValues = {hangUpTime};
        Method method = PluginBridge.findMethod(sdkInstance, "resetHangUpTime", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[resetHangUpTime] can not be found");
        }
    }

    @Override
    public final void restartGame(OnRestartGameCallBack callback) {
        if (!isSdkReady()) return;
        Class coreCallbackClass = reflector.loadClass("com.draletro.play.api.OnRestartGameCallBack");
        Object proxyCallback =
                ReflectionHelper.createProxy(reflector.pluginClassLoader, coreCallbackClass, callback);
        Class[] paramTypes = {coreCallbackClass};
        Object[] paramValues = {proxyCallback};
        Method method = PluginBridge.findMethod(sdkInstance, "restartGame", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[restartGame] can not be found");
        }
    }

    @Override
    public final void resumeGame() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "resumeGame", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[resumeGame] can not be found");
        }
    }

    @Override
    public final void resumeRecording() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "resumeRecording", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[resumeRecording] can not be found");
        }
    }

    @Override
    public final void resumeStream() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "resumeStream", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[resumeStream] can not be found");
        }
    }

    @Override
    public final void saveFile(String fileName, int fileType) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class, int.class};
        Object[] paramValues = {fileName, fileType};
        Method method = PluginBridge.findMethod(sdkInstance, "saveFile", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[saveFile] can not be found");
        }
    }

    @Override
    public final void sendAudioAacData(byte[] data) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {byte[].class};
        Object[] paramValues = {data};
        Method method = PluginBridge.findMethod(sdkInstance, "sendAudioAacData", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[sendAudioAacData] can not be found");
        }
    }

    @Override
    public final void sendDataToClipBoard(String content) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class};
        Object[] paramValues = {content};
        Method method = PluginBridge.findMethod(sdkInstance, "sendDataToClipBoard", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[sendDataToClipBoard] can not be found");
        }
    }

    @Override
    public final void sendFileData(ActionType actionType, Object data) {
        if (!isSdkReady()) return;
        // Enum values cannot cross class loaders, so the plugin-side enum is loaded and its
        // constants listed in declaration order.
        Class coreActionTypeClass = reflector.loadClass("com.draletro.play.api.ActionType");
        Object[] coreActionTypes = coreActionTypeClass.getEnumConstants();
        // Mapping is by ordinal: an ActionType with ordinal 2 becomes the plugin enum's third
        // constant, so both enums must declare constants in the same order. An ordinal at or past
        // the plugin constant count skips the call with no log.
        if (actionType.ordinal() < coreActionTypes.length) {
            Class[] paramTypes = {coreActionTypeClass, Object.class};
            // data is passed as-is; it is typed Object on both sides, so no conversion is applied.
            Object[] paramValues = {coreActionTypes[actionType.ordinal()], data};
            Method method = PluginBridge.findMethod(sdkInstance, "sendFileData", paramTypes);
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[sendFileData] can not be found");
            }
        }
    }

    @Override
    public final void sendGameActionData(GameAction gameAction, String data) {
        if (!isSdkReady()) return;
        Class coreGameActionClass = reflector.loadClass("com.draletro.play.api.GameAction");
        Object[] coreGameActions = coreGameActionClass.getEnumConstants();
        // getEnumConstants returns null when the loaded class is not an enum, so that case skips
        // the call, as does an ordinal outside the plugin enum's range.
        if (coreGameActions != null && gameAction.ordinal() < coreGameActions.length) {
            Class[] paramTypes = {coreGameActionClass, String.class};
            // As in sendFileData, the ordinal of the public GameAction picks the plugin constant
            // at the same position, for example ordinal 0 maps to the first plugin constant.
            Object[] paramValues = {coreGameActions[gameAction.ordinal()], data};
            Method method = PluginBridge.findMethod(sdkInstance, "sendGameActionData", paramTypes);
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[sendGameActionData] can not be found");
            }
        }
    }

    @Override
    public final void sendGameData(byte[] data) {
        if (!isSdkReady()) return;
        // The byte array is forwarded by reference with no copying or length check here.
        Class[] paramTypes = {byte[].class};
        Object[] paramValues = {data};
        Method method = PluginBridge.findMethod(sdkInstance, "sendGameData", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[sendGameData] can not be found");
        }
    }

    @Override
    public final void sendInputCoverData(String data) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class};
        Object[] paramValues = {data};
        Method method = PluginBridge.findMethod(sdkInstance, "sendInputCoverData", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[sendInputCoverData] can not be found");
        }
    }

    @Override
    public final void sendPasteData(String content) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class};
        Object[] paramValues = {content};
        Method method = PluginBridge.findMethod(sdkInstance, "sendPasteData", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[sendPasteData] can not be found");
        }
    }

    @Override
    public final void setActiveState() {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "setActiveState", null);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[setActiveState] can not be found");
        }
    }

    @Override
    public final void setAddressConfig(AddressConfig config) {
        if (!isSdkReady()) return;
        Object convertedConfig = null;
        // The target class comes from com.draletro.core.api, unlike the enum and callback types,
        // which come from com.draletro.play.api.
        Class coreClass = reflector.loadClass("com.draletro.core.api.AddressConfig");
        try {
            // The source type is the runtime class of config rather than the declared
            // AddressConfig class. A null config would throw here, outside the try block.
            convertedConfig = ReflectionHelper.copyInstance(coreClass, config.getClass(), config);
        } catch (Exception e) {
            // The failure is only printed; convertedConfig stays null and the plugin
            // setAddressConfig is still invoked with null.
            e.printStackTrace();
        }
        Class[] paramTypes = {coreClass};
        Object[] paramValues = {convertedConfig};
        Method method = PluginBridge.findMethod(sdkInstance, "setAddressConfig", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setAddressConfig] can not be found");
        }
    }

    @Override
    public final void setAppToken(String token) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class};
        Object[] paramValues = {token};
        Method method = PluginBridge.findMethod(sdkInstance, "setAppToken", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setAppToken] can not be found");
        }
    }

    @Override
    public final void setArchiveId(long archiveId) {
        if (!isSdkReady()) return;
        // long.class must match a primitive long parameter; a plugin method declared with a boxed
        // Long would not be found and only the log line would result.
        Class[] paramTypes = {long.class};
        Object[] paramValues = {archiveId};
        Method method = PluginBridge.findMethod(sdkInstance, "setArchiveId", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setArchiveId] can not be found");
        }
    }

    @Override
    public final void setArchiveName(String name) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {String.class};
        Object[] paramValues = {name};
        Method method = PluginBridge.findMethod(sdkInstance, "setArchiveName", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setArchiveName] can not be found");
        }
    }

    @Override
    public final void setAreaType(int areaType) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {int.class};
        Object[] paramValues = {areaType};
        Method method = PluginBridge.findMethod(sdkInstance, "setAreaType", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setAreaType] can not be found");
        }
    }

    /**
     * Same pattern as the other setters: the boolean is boxed in the argument array while the
     * lookup uses the primitive type.
     */
    @Override
    public final void setAudioMute(boolean mute) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {boolean.class};
        Object[] paramValues = {mute};
        Method method = PluginBridge.findMethod(sdkInstance, "setAudioMute", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setAudioMute] can not be found");
        }
    }

    @Override
    public final void setBitRateEnum(PlayBitRate bitRate) {
        if (!isSdkReady()) return;
        Class coreBitRateClass = reflector.loadClass("com.draletro.play.api.PlayBitRate");
        // Same ordinal mapping as sendGameActionData: for example, a PlayBitRate with ordinal 1
        // selects the plugin enum's second constant.
        Object[] coreBitRates = coreBitRateClass.getEnumConstants();
        // An ordinal outside the plugin enum's range, or a non-enum class, skips the call
        // silently, with no "Invoke Error" log.
        if (coreBitRates != null && bitRate.ordinal() < coreBitRates.length) {
            Class[] paramTypes = {coreBitRateClass};
            Object[] paramValues = {coreBitRates[bitRate.ordinal()]};
            Method method = PluginBridge.findMethod(sdkInstance, "setBitRateEnum", paramTypes);
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[setBitRateEnum] can not be found");
            }
        }
    }

    @Override
    public final void setBitRateKbps(int bitRateKbps) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {int.class};
        Object[] paramValues = {bitRateKbps};
        Method method = PluginBridge.findMethod(sdkInstance, "setBitRateKbps", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setBitRateKbps] can not be found");
        }
    }

    @Override
    public final void setBitRateLevel(int level) {
        if (!isSdkReady()) return;
        Class[] paramTypes = {int.class};
        Object[] paramValues = {level};
        Method method = PluginBridge.findMethod(sdkInstance, "setBitRateLevel", paramTypes);
        if (method != null) {
            PluginBridge.invoke(sdkInstance, method, paramValues);
        } else {
            Log.e("Invoke Error", "error: method[setBitRateLevel] can not be found");
        }
    }

    @Override
    public final void setBitrateAdjustMode(BitrateAdjustMode mode) {
        if (!isSdkReady()) return;
        // Loaded from com.draletro.core.api, not com.draletro.play.api. Changing the package string
        // changes which class is looked up, and a failed lookup would skip the call.
        Class adjustModeClass = reflector.loadClass("com.draletro.core.api.BitrateAdjustMode");
        Object[] adjustModes = adjustModeClass.getEnumConstants();
        // Like the other enum setters, an unmatched ordinal or a null constant array drops the
        // call without any log entry; only a failed method lookup is logged.
        if (adjustModes != null && mode.ordinal() < adjustModes.length) {
            Class[] paramTypes = {adjustModeClass};
            Object[] paramValues = {adjustModes[mode.ordinal()]};
            Method method = PluginBridge.findMethod(sdkInstance, "setBitrateAdjustMode", paramTypes);
            if (method != null) {
                PluginBridge.invoke(sdkInstance, method, paramValues);
            } else {
                Log.e("Invoke Error", "error: method[setBitrateAdjustMode] can not be found");
            }
        }
    }
}
