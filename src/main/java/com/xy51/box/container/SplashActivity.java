/*
 * Gives the base splash screen its next step: toMainActivity opens MainActivity.
 */
package com.xy51.box.container;

import android.content.Intent;

import com.lordalia.ysdk.activity.SplashScreen2Activity;

/**
 * 启动页：倒计时结束后打开游戏主页面
 */
public class SplashActivity extends SplashScreen2Activity {

    @Override
    public void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
