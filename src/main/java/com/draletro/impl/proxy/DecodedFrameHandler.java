/*
 * Bridges a decoded-frame callback from an object reached only through reflection to
 * OnPlayStreamDataListener. A dynamic proxy routes calls to invoke. For a method whose name
 * contains onDecodedFrameData, the frame in args[0] is wrapped in an I420BufferWrapper. Each
 * accessor of that wrapper invokes one of the reflected Method fields on the frame every time it
 * is called, and args[1] to args[5] are unboxed and passed along. Every call returns null.
 */
package com.draletro.impl.proxy;

import com.draletro.impl.util.Logger;
import com.draletro.play.sdk.I420BufferWrapper;
import com.draletro.play.sdk.OnPlayStreamDataListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public final class DecodedFrameHandler implements InvocationHandler {

    public final OnPlayStreamDataListener listener;
    /**
     * Each of the eight Method fields is invoked with the frame object as receiver and no
     * arguments, so each must be a no-argument method callable on that object's class.
     */
    public final Method dataYMethod;
    public final Method dataUMethod;
    public final Method dataVMethod;
    public final Method strideYMethod;
    public final Method strideUMethod;
    public final Method strideVMethod;
    public final Method retainMethod;
    public final Method releaseMethod;

    public DecodedFrameHandler(Method dataYMethod, Method dataUMethod, Method dataVMethod, Method strideYMethod,
                               Method strideUMethod, Method strideVMethod, Method retainMethod,
                               Method releaseMethod, OnPlayStreamDataListener listener) {
        this.dataYMethod = dataYMethod;
        this.dataUMethod = dataUMethod;
        this.dataVMethod = dataVMethod;
        this.strideYMethod = strideYMethod;
        this.strideUMethod = strideUMethod;
        this.strideVMethod = strideVMethod;
        this.retainMethod = retainMethod;
        this.releaseMethod = releaseMethod;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Matching is by substring, so any proxied method whose name contains this text is handled
        // the same way; every other method falls through and gets null.
        if (method.getName().contains("onDecodedFrameData")) {
            try {
                // The wrapper copies nothing: it keeps args[0] and reads from it lazily, so values
                // reflect the frame at the moment an accessor is called, and retain and release
                // are forwarded to the frame as they are.
                listener.onDecodedFrameData(new I420BufferWrapper() {
                    @Override
                    public int getStrideU() {
                        try {
                            // Any failure, such as a null Method or a result that is not an
                            // Integer, makes a stride getter return 0.
                            return (int) strideUMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return 0;
                        }
                    }

                    @Override
                    public ByteBuffer getDataY() {
                        try {
                            // Data getters return null on failure, so the listener has to check
                            // each plane buffer before reading it.
                            return (ByteBuffer) dataYMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public int getStrideV() {
                        try {
                            return (int) strideVMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return 0;
                        }
                    }

                    @Override
                    public int getStrideY() {
                        try {
                            return (int) strideYMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return 0;
                        }
                    }

                    @Override
                    public ByteBuffer getDataV() {
                        try {
                            return (ByteBuffer) dataVMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public ByteBuffer getDataU() {
                        try {
                            return (ByteBuffer) dataUMethod.invoke(args[0]);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public void retain() {
                        try {
                            // Failures of retain and release are swallowed, so the listener cannot
                            // tell whether the call reached the frame.
                            retainMethod.invoke(args[0]);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void release() {
                        try {
                            releaseMethod.invoke(args[0]);
                        } catch (Exception e) {
                        }
                    }
                }, (int) args[1], (int) args[2], (int) args[3], (int) args[4], (long) args[5]);
            } catch (Exception e) {
                // Two kinds of exception end up here and are only logged. One is a
                // ClassCastException from unboxing args[1] to args[5], for example when args[5]
                // arrives as an Integer rather than a Long. The other is anything the listener
                // throws.
                Logger.logException("SDKProxy", "releaseGamePadAsync", e);
            }
        }
        return null;
    }
}
