package com.lordalia.stvgamesdk.plugin;

import android.util.Log;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.utils.Global;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Stand-in for the SDK plugin's entry point (the real plugin is not rebuilt): SDKCore loads this
 * class through the plugin's class loader and calls these three static methods.
 */
public class Launcher {
    private static final String TAG = "PluginLauncher";
    private static StandInPlugin plugin;

    /**
     * Under Robolectric the dex is not run: this class comes from the app's class loader. So that a
     * plugin whose dex (files/sdk/stv.dex, a jar of these classes) lacks it fails as on a device,
     * launch first looks for its own class there.
     */
    public static Object launch(LaunchParameter parameter) throws ClassNotFoundException {
        Log.i(TAG, "launch appId=" + parameter.getAppId() + " channel=" + parameter.getChannel() + " tv=" + parameter.isTvOrPhone());
        try (ZipFile dex = new ZipFile(Global.dexFile(parameter.getActivity()))) {
            if (dex.getEntry(Launcher.class.getName().replace('.', '/') + ".class") == null) {
                throw new ClassNotFoundException(Launcher.class.getName());
            }
        } catch (IOException e) {
            throw new ClassNotFoundException(Launcher.class.getName(), e);
        }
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
