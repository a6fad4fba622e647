package com.lordalia.stvgamesdk.plugin;

import android.util.Log;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.utils.Global;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Stand-in for the SDK plugin's entry point (the real plugin is not rebuilt): SDKCore loads this
 * class through the plugin's class loader and calls these three static methods.
 */
public class Launcher {
    private static final String TAG = "PluginLauncher";
    private static StandInPlugin plugin;

    public static Object launch(LaunchParameter parameter) {
        Log.i(TAG, "launch appId=" + parameter.getAppId() + " channel=" + parameter.getChannel() + " tv=" + parameter.isTvOrPhone());
        plugin = new StandInPlugin(parameter);
        return plugin;
    }

    public static void releaseSDK() {
        Log.i(TAG, "releaseSDK");
        if (plugin != null) {
            plugin.release();
            plugin = null;
        }
    }

    /**
     * sdk_version of the unpacked plugin (files/sdk/config.properties).
     */
    public static String getVersion() {
        if (plugin == null) {
            return null;
        }
        Properties cfg = new Properties();
        try (FileInputStream in = new FileInputStream(Global.cfgFile(plugin.getActivity()))) {
            cfg.load(in);
        } catch (Exception e) {
            Log.i(TAG, "getVersion " + e.getMessage());
        }
        return cfg.getProperty("sdk_version");
    }
}
