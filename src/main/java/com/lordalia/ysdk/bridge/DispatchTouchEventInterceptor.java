/*
 * Single-method callback that takes each MotionEvent and hands a boolean back to its caller.
 */
package com.lordalia.ysdk.bridge;

import android.view.MotionEvent;

/**
 * dispatchTouchEvent事件拦截器，由插件设置
 */
public interface DispatchTouchEventInterceptor {
    boolean dispatchTouchEvent(MotionEvent event);
}
