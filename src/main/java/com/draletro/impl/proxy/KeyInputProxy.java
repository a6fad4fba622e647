/*
 * Forwards KeyInput calls by reflection to the key-input object that PluginBridge supplies from
 * the loaded plugin, so the host code depends only on the interface. The target is fetched once,
 * in the constructor; if the plugin is not loaded by then it stays null and every call does
 * nothing.
 */
package com.draletro.impl.proxy;

import android.util.Log;

import com.draletro.impl.loader.PluginBridge;
import com.draletro.impl.util.Logger;
import com.draletro.play.sdk.KeyInput;

import java.lang.reflect.Method;

public final class KeyInputProxy implements KeyInput {

    public final PluginBridge bridge;
    public final Object keyInput;

    public KeyInputProxy() {
        bridge = PluginBridge.getInstance();
        keyInput = bridge.getKeyInput();
        if (keyInput == null) {
            Logger.logError("KeyInputProxy", "KeyInput is NULL, please check the dex is loaded or not!!");
        }
    }

    @Override
    public final void sendEditorText(CharSequence text, boolean enter) {
        final Object impl = this.keyInput;
        if (impl != null) {
            // The types must match the plugin method's signature exactly, with primitive boolean
            // rather than Boolean; the argument is boxed for invoke.
            final Class[] paramTypes = {CharSequence.class, boolean.class};

            // The method is looked up again on every call rather than cached.
            final Method method = bridge.findMethod(impl, "sendEditorText", paramTypes);
            if (method != null) {
                bridge.invokeMethod(impl, method, new Object[]{text, enter});

            } else {
                Log.e("Invoke Error", "error: method[sendEditorText] can not be found");
            }
        }

    }

    @Override
    public final void sendKeyEvent(int keyCode) {
        final Object impl = this.keyInput;
        if (impl != null) {
            final Class[] paramTypes = {int.class};

            // A missing method is only logged, so a key event is dropped without any error
            // reaching the caller.
            final Method method = bridge.findMethod(impl, "sendKeyEvent", paramTypes);
            if (method != null) {
                bridge.invokeMethod(impl, method, new Object[]{keyCode});

            } else {
                Log.e("Invoke Error", "error: method[sendKeyEvent] can not be found");
            }
        }

    }
}
