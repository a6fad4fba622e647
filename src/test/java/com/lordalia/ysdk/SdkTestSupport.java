package com.lordalia.ysdk;

import android.widget.TextView;

import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.utils.TVOptionUtil;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Test helper. The SDK keeps its state in statics, made once per process; Robolectric runs every
 * test in one process, so each test starts from what a new process has.
 */
public class SdkTestSupport {

    public static void resetSdk() throws Exception {
        com.lordalia.stvgamesdk.plugin.Launcher.releaseSDK();
        set(SDKCore.class, null, "hasInitCore", false);
        set(SDKCore.class, null, "hasComplete", false);
        set(SDKCore.class, null, "injectClassLoader", null);
        set(SDKCore.class, null, "mLaunchListener", null);
        ((LinkedList<?>) get(SDKCore.class, "queues")).clear();
        SDKCore.pluginInterface = null;
        SDKCore.mParameter = null;
        SDKCore.tvOptRunnable = null;
        SDKCore.getEventObservable().deleteObservers();
        TVOptionUtil.isTvOpt = false;
        Class<?> checkUpdate = Class.forName("com.lordalia.ysdk.core.CheckUpdate");
        java.lang.reflect.Constructor<?> c = checkUpdate.getDeclaredConstructor();
        c.setAccessible(true);
        set(checkUpdate, null, "instance", c.newInstance());
        for (String name : new String[]{"UpdateHelper", "UpdateDownloader", "CheckUpdateDownloader"}) {
            set(Class.forName("com.lordalia.ysdk.core." + name), null, "instance", null);
        }
    }

    /**
     * Runs the main looper until the text shows {@code expected} or 15 s pass; the SDK works on
     * background threads and answers on the main thread.
     */
    public static boolean waitForText(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (view.getText().toString().contains(expected)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
