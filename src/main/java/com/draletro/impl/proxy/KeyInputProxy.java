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
            final Class[] args = {CharSequence.class, boolean.class};

            final Method m = bridge.findMethod(impl, "sendEditorText", args);
            if (m != null) {
                bridge.invokeMethod(impl, m, new Object[]{text, enter});

            } else {
                Log.e("Invoke Error", "error: method[sendEditorText] can not be found");
            }
        }

    }

    @Override
    public final void sendKeyEvent(int keyCode) {
        final Object impl = this.keyInput;
        if (impl != null) {
            final Class[] args = {int.class};

            final Method m = bridge.findMethod(impl, "sendKeyEvent", args);
            if (m != null) {
                bridge.invokeMethod(impl, m, new Object[]{keyCode});

            } else {
                Log.e("Invoke Error", "error: method[sendKeyEvent] can not be found");
            }
        }

    }
}
