/*
 * Implements ILightPlay by forwarding each call, through reflection, to an object that the
 * PluginBridge singleton loads from a plugin. The three init methods fill a Bundle and call
 * initPlugin. When initPlugin reports code 0, the callback stores the bridge's lightPlayInstance
 * in sdkInstance, calls the plugin's init method of the same name, then calls setResource, and
 * finally passes the code and message on to the caller. Every other method first checks
 * isSdkReady(), then looks up the plugin method by name and exact parameter types and invokes it;
 * if the lookup fails, it logs under the "Invoke Error" tag. Calls made before a successful init
 * do nothing, so an init must complete before anything else has an effect.
 */
package com.draletro.impl.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.loader.PluginResources;
import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.ReflectionHelper;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.OnControlVPadCallBack;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A LightPlayProxy corresponds to a LightPlay object(in LightPlay library).
 * <p>
 * By proxy, is meant using {@link java.lang.reflect} to invoking the methods with the same names and parameters of its corresponding LightPlay.
 */
public final class LightPlayProxy implements ILightPlay {

    /**
     * The single PluginBridge from getInstance(). The init callbacks read its lightPlayInstance
     * after success, and manageRecycleControlVPad uses its loadClass and context, so every proxy
     * shares this loader state.
     */
    public final PluginBridge reflector = PluginBridge.getInstance();

    /**
     * The plugin-side object that every reflective call targets. It is assigned only inside the
     * three init callbacks, and only when resultCode is 0. It stays null until then, and each
     * later successful init overwrites it.
     */
    public Object sdkInstance;

    public ArrayList statusExListeners;

    public OnPlayPreparedListener playPreparedListener;

    public OnPlayStreamParamsListener streamParamsListener;

    public ArrayList logListeners;

    /**
     * Each time initPlugin reports, initCallback gets the same code and message, even when the
     * plugin's initSDK or setResource cannot be found, because a missing method is only logged. A
     * caller can therefore see 0 although the plugin was never initialised. On a nonzero code,
     * sdkInstance is left unchanged.
     */
    @Override
    public final void initSDK(final Context context, final String appUserId, final String accessKey, final String accessKeySecret, final InitCallback initCallback) {
        Bundle initParams = new Bundle();
        initParams.putString("accessKey", accessKey);
        initParams.putString("appUserId", appUserId);
        initParams.putString("accessKeySecret", accessKeySecret);

        // The application context, not the Context the caller passed, goes both to initPlugin and
        // to the plugin's initSDK.
        reflector.initPlugin(context.getApplicationContext(), initParams, new InitCallback() {
            @Override
            public final void onResult(int resultCode, String message) {
                if (resultCode == 0) {
                    // Must be assigned before the lookups below, because findMethod and
                    // invokeMethod both take sdkInstance as their target; later proxy calls also
                    // read it.
                    sdkInstance = reflector.lightPlayInstance;

                    // The lookup must match exactly Context followed by three Strings. The values
                    // are passed as appUserId, accessKey, accessKeySecret, and that order has to
                    // match the plugin's own parameter order.
                    Method initMethod = PluginBridge.findMethod(sdkInstance, "initSDK",
                            new Class[]{Context.class, String.class, String.class, String.class});
                    if (initMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, initMethod,
                                new Object[]{context.getApplicationContext(), appUserId, accessKey, accessKeySecret});
                    } else {
                        Log.e("Invoke Error", "error: method[initSDK] can not be found");
                    }

                    // setResource comes after initSDK and passes the plugin's Resources plus the
                    // fixed package name "com.lp.sdk.plugin". Both values are shared by all three
                    // init paths.
                    Method resourceMethod = PluginBridge.findMethod(sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class});
                    if (resourceMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, resourceMethod,
                                new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }
                }
                // Reached on both branches, so the caller is told about failures from initPlugin
                // as well as successes.
                initCallback.onResult(resultCode, message);
            }
        });
    }

    /**
     * Checks filePath before anything is loaded. Both failures report code 107 and return without
     * calling initPlugin, so sdkInstance and LibPaths stay unchanged. For example, null gives
     * onResult(107, "path is null or empty"), and a path to a file that does not exist gives
     * onResult(107, "file not exists").
     */
    @Override
    public final void initSDK(final Context context, final String appUserId, final String accessKey, final String accessKeySecret, final String filePath, final InitCallback initCallback) {
        Bundle initParams = new Bundle();
        initParams.putString("accessKey", accessKey);
        initParams.putString("appUserId", appUserId);
        initParams.putString("accessKeySecret", accessKeySecret);

        // TextUtils.isEmpty treats null and "" alike, so both get the first 107 message.
        if (TextUtils.isEmpty(filePath)) {
            initCallback.onResult(107, "path is null or empty");
            return;
        }

        File file = new File(filePath);
        // Only existence is checked: File.exists() is also true for a directory, so a directory
        // path passes this test.
        if (!file.exists()) {
            initCallback.onResult(107, "file not exists");
            return;
        }

        // These static fields are set before initPlugin runs and are not reset if it later reports
        // a nonzero code. They therefore keep the last path that passed the checks above.
        LibPaths.sdkReady = true;
        LibPaths.pluginDexPath = filePath;

        reflector.initPlugin(context.getApplicationContext(), initParams, new InitCallback() {
            @Override
            public final void onResult(int resultCode, String message) {
                if (resultCode == 0) {
                    // Same capture-then-invoke order as the three-argument init: sdkInstance is
                    // set first because the lookups below target it.
                    sdkInstance = reflector.lightPlayInstance;

                    Method initMethod = PluginBridge.findMethod(sdkInstance, "initSDK",
                            new Class[] {Context.class, String.class, String.class, String.class});
                    if (initMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, initMethod,
                                new Object[] {context.getApplicationContext(), appUserId, accessKey, accessKeySecret});
                    } else {
                        Log.e("Invoke Error", "error: method[initSDK] can not be found");
                    }

                    Method resourceMethod = PluginBridge.findMethod(sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class});
                    if (resourceMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, resourceMethod,
                                new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }
                }
                // As in the other init paths, the caller receives initPlugin's code unchanged,
                // whatever the reflective lookups found.
                initCallback.onResult(resultCode, message);
            }
        });
    }

    /**
     * The Bundle carries only accessKey and appUserId. accessKeySecret, ticket and ticketExpires
     * reach the plugin only through its initSDKWithTicket call, which runs only after initPlugin
     * reports 0.
     */
    @Override
    public final void initSDKWithTicket(final Context context, final String appUserId, final String accessKey, final String accessKeySecret, final String ticket, final long ticketExpires, final InitCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", accessKey);
        bundle.putString("appUserId", appUserId);

        reflector.initPlugin(context.getApplicationContext(), bundle, new InitCallback() {
            @Override
            public final void onResult(int resultCode, String message) {
                if (resultCode == 0) {
                    sdkInstance = reflector.lightPlayInstance;

                    // The lookup uses long.class, not Long.class, so it matches a primitive long
                    // parameter. ticketExpires is boxed into the Object array below, and
                    // reflection unboxes it on the call.
                    Method initMethod = PluginBridge.findMethod(sdkInstance, "initSDKWithTicket",
                            new Class[]{Context.class, String.class, String.class, String.class, String.class, long.class});
                    if (initMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, initMethod,
                                new Object[]{context.getApplicationContext(), appUserId, accessKey, accessKeySecret, ticket, ticketExpires});
                    } else {
                        Log.e("Invoke Error", "error: method[initSDKWithTicket] can not be found");
                    }

                    Method resourceMethod = PluginBridge.findMethod(sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class});
                    if (resourceMethod != null) {
                        PluginBridge.invokeMethod(sdkInstance, resourceMethod,
                                new Object[]{PluginResources.resources, "com.lp.sdk.plugin"});
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }
                }
                // The caller's callback gets initPlugin's code and message, whether or not
                // initSDKWithTicket or setResource were found.
                callback.onResult(resultCode, message);
            }
        });
    }

    /**
     * Before the SDK is ready the flag is dropped without any log. Afterwards it is boxed to
     * Boolean for the reflective call, matched against a primitive boolean parameter.
     */
    @Override
    public final void interceptFirstCmdAndConsume(boolean flag) {
        if (!isSdkReady()) return;
        Method method = PluginBridge.findMethod(sdkInstance, "interceptFirstCmdAndConsume",
                new Class[] {boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {flag});
        } else {
            Log.e("Invoke Error", "error: method[interceptFirstCmdAndConsume] can not be found");
        }
    }

    @Override
    public final boolean isDisableAllInputCmd() {
        // Before the SDK is ready, every boolean getter answers false, and so it does when the
        // plugin lacks the method or returns null. A false result can therefore mean "not ready"
        // as well as the plugin's own answer.
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isDisableAllInputCmd", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isDisableAllInputCmd] can not be found");
            }
            // A Boolean.TRUE result gives true. A result of any other non-null type would throw
            // ClassCastException from this cast rather than answer false.
            return result != null && (Boolean) result;
        }
    }

    /**
     * Same false-on-not-ready contract as isDisableAllInputCmd; only the method name looked up
     * differs.
     */
    @Override
    public final boolean isDisableInputMouseAndKeyBoard() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isDisableInputMouseAndKeyBoard", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isDisableInputMouseAndKeyBoard] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isFullScreen() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isFullScreen", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isFullScreen] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isGameVibrateOpend() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isGameVibrateOpend", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isGameVibrateOpend] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    /**
     * A false here can mean the plugin is not ready yet, not only that H.265 is off.
     */
    @Override
    public final boolean isH265() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isH265", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isH265] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isInterceptFirstCmd() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isInterceptFirstCmd", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isInterceptFirstCmd] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isLsUseIpV6() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isLsUseIpV6", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isLsUseIpV6] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isMouseRelativeMode() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isMouseRelativeMode", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isMouseRelativeMode] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isNativeIME() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isNativeIME", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isNativeIME] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    /**
     * Because false also covers "not ready" and "method missing", false does not prove that no
     * stream exists.
     */
    @Override
    public final boolean isPlaying() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isPlaying", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isPlaying] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isShowCursor() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isShowCursor", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isShowCursor] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    /**
     * The only getter that takes an argument: the lookup requires exactly one String parameter,
     * and s is passed through unchanged, null included. In the missing-method branch, result is
     * set to null so the return expression answers false.
     */
    @Override
    public final boolean isSupport4K(String s) {
        if (!isSdkReady()) {
            return false;
        } else {
            Method method = PluginBridge.findMethod(sdkInstance, "isSupport4K",
                    new Class[] {String.class});
            Object result;
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, new Object[] {s});
            } else {
                Log.e("Invoke Error", "error: method[isSupport4K] can not be found");
                result = null;
            }
            return result != null && (Boolean) result;
        }
    }

    @Override
    public final boolean isVibrateOpend() {
        if (!isSdkReady()) {
            return false;
        } else {
            Object result = null;
            Method method = PluginBridge.findMethod(sdkInstance, "isVibrateOpend", null);
            if (method != null) {
                result = PluginBridge.invokeMethod(sdkInstance, method, null);
            } else {
                Log.e("Invoke Error", "error: method[isVibrateOpend] can not be found");
            }
            return result != null && (Boolean) result;
        }
    }

    /**
     * Before ready, the callback is neither converted nor registered, and period and data go to
     * the plugin unchanged.
     */
    @Override
    public final void manageRecycleControlVPad(OnControlVPadCallBack callback, int period, long data) {
        if (!isSdkReady()) {
            return;
        } else {
            // The plugin's own interface class is loaded through the bridge. The host's
            // OnControlVPadCallBack lives in com.draletro.play.sdk, a different class, so it would
            // not match the plugin's parameter type.
            Class<?> clazz = reflector.loadClass("com.draletro.play.api.OnControlVPadCallBack");
            // copyInstance receives the bridge's context and the plugin class. Its result is the
            // object passed to the plugin below. Loading and copying run before the lookup, so
            // they happen even when the method turns out to be missing.
            Object bridged = ReflectionHelper.copyInstance(reflector.context, clazz, callback);

            // The parameter list uses the plugin-loaded class rather than the host interface, so
            // the lookup matches the plugin's signature.
            Method method = PluginBridge.findMethod(sdkInstance, "manageRecycleControlVPad",
                    new Class[] {clazz, int.class, long.class});
            if (method != null) {
                PluginBridge.invokeMethod(sdkInstance, method, new Object[] {bridged, period, data});
            } else {
                Log.e("Invoke Error", "error: method[manageRecycleControlVPad] can not be found");
            }
        }
    }

    /**
     * Forwards the activity result unchanged. data may be null and is passed as is. The two ints
     * are boxed and matched against primitive int parameters.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isSdkReady()) {
            return;
        } else {
            Method method = PluginBridge.findMethod(sdkInstance, "onActivityResult",
                    new Class[] {int.class, int.class, Intent.class});
            if (method != null) {
                PluginBridge.invokeMethod(sdkInstance, method, new Object[] {requestCode, resultCode, data});
            } else {
                Log.e("Invoke Error", "error: method[onActivityResult] can not be found");
            }
        }
    }

    /**
     * The two arrays sit as single elements of the Object array, and the lookup uses
     * String[].class and int[].class, so each array reaches the plugin as one argument.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isSdkReady()) {
            return;
        } else {
            Method method = PluginBridge.findMethod(sdkInstance, "onRequestPermissionsResult",
                    new Class[] {int.class, String[].class, int[].class});
            if (method != null) {
                PluginBridge.invokeMethod(sdkInstance, method, new Object[] {requestCode, permissions, grantResults});
            } else {
                Log.e("Invoke Error", "error: method[onRequestPermissionsResult] can not be found");
            }
        }
    }

    /**
     * Lifecycle calls made before the SDK is ready are dropped, not queued. If init completes
     * after onResume, the plugin never sees that onResume.
     */
    @Override
    public final void onResume() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "onResume", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[onResume] can not be found");
        }
    }

    /**
     * Like onResume, a stop that arrives before readiness is lost without a log entry.
     */
    @Override
    public final void onStop() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "onStop", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[onStop] can not be found");
        }
    }

    /**
     * The boolean flag is boxed for the call and matched against a primitive boolean parameter;
     * before readiness it is ignored.
     */
    @Override
    public final void openFloatViewInput(boolean flag) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "openFloatViewInput",
                new Class[] {boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {flag});
        } else {
            Log.e("Invoke Error", "error: method[openFloatViewInput] can not be found");
        }
    }

    /**
     * Same forwarding as openFloatViewInput, under a different method name.
     */
    @Override
    public final void openGamePadMouseMode(boolean flag) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "openGamePadMouseMode",
                new Class[] {boolean.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {flag});
        } else {
            Log.e("Invoke Error", "error: method[openGamePadMouseMode] can not be found");
        }
    }

    /**
     * No range check is done here: flag and data go to the plugin in that order, matched against
     * two primitive ints.
     */
    @Override
    public final void openSensor(int flag, int data) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "openSensor",
                new Class[] {int.class, int.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {flag, data});
        } else {
            Log.e("Invoke Error", "error: method[openSensor] can not be found");
        }
    }

    /**
     * A no-argument forward. A missing plugin method is logged, not thrown, so the caller cannot
     * tell whether the service was opened.
     */
    @Override
    public final void openUsbDriverService() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "openUsbDriverService", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[openUsbDriverService] can not be found");
        }
    }

    /**
     * pauseGame, pauseRecording and pauseStream are separate plugin methods. Each is looked up on
     * its own, so one may be present while another is missing.
     */
    @Override
    public final void pauseGame() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "pauseGame", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[pauseGame] can not be found");
        }
    }

    @Override
    public final void pauseRecording() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "pauseRecording", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[pauseRecording] can not be found");
        }
    }

    @Override
    public final void pauseStream() {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "pauseStream", null);
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, null);
        } else {
            Log.e("Invoke Error", "error: method[pauseStream] can not be found");
        }
    }

    /**
     * The two prepare overloads are told apart only by their parameter arrays, one String or two.
     * Both log "method[prepare]" when missing, so the log does not show which overload failed.
     */
    @Override
    public final void prepare(String arg0) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "prepare",
                new Class[] {String.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {arg0});
        } else {
            Log.e("Invoke Error", "error: method[prepare] can not be found");
        }
    }

    /**
     * The two Strings are passed in the order deviceCode, arg1, which must match the plugin's
     * parameter order.
     */
    @Override
    public final void prepare(String deviceCode, String arg1) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "prepare",
                new Class[] {String.class, String.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {deviceCode, arg1});
        } else {
            Log.e("Invoke Error", "error: method[prepare] can not be found");
        }
    }

    /**
     * The lookup needs a String followed by a Bundle. The Bundle is handed over in the reflective
     * call, not copied here, so changes the plugin makes to it are visible to the caller.
     */
    @Override
    public final void prepareForParams(String arg0, Bundle bundle) {
        if (!isSdkReady()) {
            return;
        }
        Method method = PluginBridge.findMethod(sdkInstance, "prepareForParams",
                new Class[] {String.class, Bundle.class});
        if (method != null) {
            PluginBridge.invokeMethod(sdkInstance, method, new Object[] {arg0, bundle});
        } else {
            Log.e("Invoke Error", "error: method[prepareForParams] can not be found");
        }
    }

}
