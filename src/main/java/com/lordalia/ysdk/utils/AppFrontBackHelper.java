/*
 * Tracks whether any activity of the application is started by counting onActivityStarted against
 * onActivityStopped, and tells the listener only when that count moves between 0 and 1. The count
 * only balances when register runs before any activity starts, so that every stop has a counted
 * start.
 */
package com.lordalia.ysdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用前后台切换监听：启动的 Activity 数从 0 到 1 为前台，从 1 到 0 为后台
 */
public class AppFrontBackHelper {
    /**
     * Number of activities started and not yet stopped, shared by every callback of the single
     * registered listener.
     */
    private int activityStartCount = 0;

    public void register(Application application, final OnAppStatusListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1
                // and neither callback fires; only a start from 0 counts as coming to the front.
                activityStartCount++;
                if (activityStartCount == 1) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
