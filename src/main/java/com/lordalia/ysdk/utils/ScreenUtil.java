/*
 * Returns true only when the current configuration's orientation is landscape; portrait and
 * undefined both give false.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
