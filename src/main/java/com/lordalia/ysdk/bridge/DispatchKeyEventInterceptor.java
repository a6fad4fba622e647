/*
 * Single-method callback that takes each KeyEvent and hands a boolean back to its caller.
 */
package com.lordalia.ysdk.bridge;

import android.view.KeyEvent;

/**
 * dispatchKeyEvent事件拦截器，由插件设置
 */
public interface DispatchKeyEventInterceptor {
    boolean dispatchKeyEvent(KeyEvent event);
}
