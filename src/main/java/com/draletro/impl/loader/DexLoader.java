/*
 * Builds one process-wide class loader for the plugin code and a Resources object over the same
 * archive, so plugin classes and plugin assets come from one file. The archive is chosen in a
 * fixed order: LibPaths.pluginDexPath when sdkReady is set, otherwise a plugin APK under the app's
 * files directory when cpuLoaded is set, otherwise the SDK APK path. loadDex needs a context that
 * is an Application, and it keeps its results in static fields that the rest of the loader shares.
 */
package com.draletro.impl.loader;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public final class DexLoader {

    public final Context context;
    /**
     * Shared by every instance; the first loadDex call creates it and later calls reuse it, even
     * if the LibPaths flags have changed since.
     */
    public static DexClassLoader classLoader;

    public DexLoader(Context context) {
        this.context = context;
    }

    /**
     * Locks on PluginResources.class so concurrent calls can't interleave writes to its static
     * field. It calls the hidden addAssetPath by reflection. If any step throws, the stack trace
     * is printed and PluginResources.resources keeps its previous value, which the log line then
     * shows.
     */
    public static void initResources(Context context, String dexPath) {
        synchronized (PluginResources.class) {
            try {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addPath.invoke(assetManager, dexPath);

                // Copies the host's display metrics and configuration so plugin resources resolve
                // density and locale qualifiers the same way the host's do.
                Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
                PluginResources.resources = resources;

            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.logDebug("ResourceHookManager", "resources init "
                    + "class: " + context.getClass().getSimpleName()
                    + ", resources: " + PluginResources.resources
                    + ", path: " + dexPath);
        }
    }

    public final void loadDex() {
        String optPath = LibPaths.getOptDir(this.context);

        // DexClassLoader writes optimized output into this directory, so it is created before the
        // loader.
        File opt = new File(optPath);
        if (!opt.exists()) {
            opt.mkdirs();
        }

        String libPath = LibPaths.getArchLibPath(context);

        // Only the first call builds the loader; later calls go straight on to the resource setup
        // below.
        if (classLoader == null) {
            if (LibPaths.sdkReady) {
                File dexFile = new File(LibPaths.pluginDexPath);
                // Recent Android releases refuse to load dynamically loaded code files that are
                // writable, so each branch marks its archive read-only before loading it.
                dexFile.setReadOnly();
                // The parent is the framework's loader, so plugin classes resolve against
                // framework classes and the archive, not against the host app's own classes.
                classLoader = new DexClassLoader(LibPaths.pluginDexPath, optPath, libPath, Context.class.getClassLoader());
            } else if (LibPaths.cpuLoaded) {
                // 应用私有目录中的插件
                File pluginFile = new File(context.getFilesDir().getAbsolutePath() + "/lite-plugin/lightplay-sdk-plugin-release.apk");
                pluginFile.setReadOnly();
                classLoader = new DexClassLoader(context.getFilesDir().getAbsolutePath() + "/lite-plugin/lightplay-sdk-plugin-release.apk", optPath, libPath, Context.class.getClassLoader());
            } else {
                File sdkApkFile = new File(LibPaths.getSdkApkPath(context));
                sdkApkFile.setReadOnly();
                classLoader = new DexClassLoader(LibPaths.getSdkApkPath(context), optPath, libPath, Context.class.getClassLoader());
            }
        }

        String dexPath;
        // Throws ClassCastException if the context is not an Application; resources are built from
        // its base context.
        Context appContext = ((Application) this.context).getBaseContext();
        // Uses the same order as the loader branch, but the flags are read again on every call.
        if (LibPaths.sdkReady) {
            dexPath = LibPaths.pluginDexPath;
            initResources(appContext, dexPath);
        } else if (LibPaths.cpuLoaded) {
            dexPath = context.getFilesDir().getAbsolutePath() + "/lite-plugin/lightplay-sdk-plugin-release.apk";
            initResources(appContext, dexPath);
        } else {
            initResources(appContext, LibPaths.getSdkApkPath(context));
        }

        Logger.logDebug(
                "DexLoader",
                "DexLoader init"
                        + " class: " + this.context.getClass().getSimpleName()
                        + ", classLoader: " + classLoader.getClass().getSimpleName()
                        + ", path: " + optPath
                        + ", libSearch: " + libPath
        );
    }
}
