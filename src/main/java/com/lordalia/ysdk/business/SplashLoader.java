/*
 * Shows the launch image in an ImageView. It prefers a splash.png file in a cache directory and
 * falls back to the drawable resource named xiaoy_bg. getInstance keeps one shared loader and
 * replaces it whenever the cache path or the application context differs from the stored one.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lordalia.ysdk.utils.LOG;

import java.io.File;

/**
 * 启动图：优先用缓存目录中的 splash.png，没有则用内置的 xiaoy_bg
 */
public class SplashLoader {
    private static SplashLoader instance;
    private final Context mContext;
    private final String cacheDirPath;

    private SplashLoader(Context context, String cacheDirPath) {
        this.mContext = context.getApplicationContext();
        this.cacheDirPath = cacheDirPath;
    }

    public static SplashLoader getInstance(Context context, String cacheDirPath) {
        if (instance == null || !instance.cacheDirPath.equals(cacheDirPath) || instance.mContext != context.getApplicationContext()) {
            instance = new SplashLoader(context, cacheDirPath);
        }
        return instance;
    }

    public void setImage(ImageView imageView, String appId, String channel) {
        File cached = new File(cacheDirPath, "splash.png");
        LOG.i("SplashLoader", "appId:" + appId + " channel:" + channel + " cached:" + cached.exists());
        // isFile is used rather than exists, so a directory named splash.png falls back to the
        // built-in resource.
        if (cached.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getAbsolutePath()));
        } else {
            imageView.setImageResource(mContext.getResources().getIdentifier("xiaoy_bg", "drawable", mContext.getPackageName()));
        }
    }
}
