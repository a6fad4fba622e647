/*
 * Keeps the current input mode in isTvOpt and forwards it to SDKCore only when it changes, so
 * repeated key presses or touches send one update per switch.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;

import com.lordalia.ysdk.core.SDKCore;

/**
 * 当前是遥控器（TV）操作还是手机触屏操作
 */
public class TVOptionUtil {
    public static boolean isTvOpt = false;

    public static boolean isTv(Context context) {
        return !DeviceState.isPhoneDevice(context);
    }

    /**
     * 按键事件：切换为 TV 操作，变化时通知插件
     */
    public static void setIsTv() {
        if (!isTvOpt) {
            isTvOpt = true;
            SDKCore.setIsTvOpt(true);
        }
    }

    /**
     * 手指触屏：切换为手机操作，变化时通知插件
     */
    public static void setIsPhone() {
        if (isTvOpt) {
            isTvOpt = false;
            SDKCore.setIsTvOpt(false);
        }
    }
}
