/*
 * Forwards video decode calls arriving on a dynamic proxy to OnPlayStreamDataListener, dispatching
 * on the exact method name. decodeFrame and decodeInit are unpacked and passed on, equals answers
 * false, and everything else returns null. Any exception is logged rather than thrown.
 */
package com.draletro.impl.proxy;

import android.text.TextUtils;

import com.draletro.impl.util.Logger;
import com.draletro.play.sdk.OnPlayStreamDataListener;
import com.draletro.play.sdk.VideoCodecType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public final class StreamDataHandler implements InvocationHandler {
    public final OnPlayStreamDataListener listener;

    public StreamDataHandler(OnPlayStreamDataListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (TextUtils.equals("decodeFrame", method.getName())) {
                listener.decodeFrame((ByteBuffer) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
            } else if (TextUtils.equals("decodeInit", method.getName())) {
                // The codec enum is converted by constant name. A constant missing from
                // VideoCodecType makes valueOf throw IllegalArgumentException, which is logged,
                // and the init call is dropped.
                listener.decodeInit(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), VideoCodecType.valueOf(((Enum) args[2]).name()));
            } else if (TextUtils.equals("equals", method.getName())) {
                // equals returns false even when the proxy is compared with itself.
                return Boolean.FALSE;
            }
        } catch (Exception e) {
            Logger.logException("SDKProxy", "setOnStreamDataListener", e);
            return null;
        }

        return null;
    }
}
