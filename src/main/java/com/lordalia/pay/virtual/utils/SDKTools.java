/*
 * Reads configuration either from asset files or from the application's manifest meta-data. Asset
 * files come back whole as one string or parsed as properties into a map. Meta-data values are
 * looked up one key at a time. Errors are logged instead of thrown, and callers get an empty
 * result back.
 */
package com.lordalia.pay.virtual.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    // Get Meta-data bundle
    private static Bundle getAppMetaDataBundle(PackageManager packageManager, String packageName) {
        // Stays null when the package cannot be found. appInfo.metaData can also be null when no
        // meta-data is declared, so callers must handle null.
        Bundle bundle = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return bundle;
    }

    // 获取Assets里面配置的数据
    public static String getAssetConfigs(Context context, String configFileName) {
        // Stays empty if the asset cannot be opened, so an empty result can mean a missing file or
        // an empty one.
        String result = "";
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(configFileName);
            result = getStringFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取Assets里面配置的数据
    public static Map<String, String> getAssetPropConfig(Context context, String configFileName) {
        Map<String, String> sdkParams = new HashMap<String, String>();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(configFileName);
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            // The casts to String hold for anything Properties.load produces. Each pair is also
            // written to the error log.
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                sdkParams.put((String) entry.getKey(), (String) entry.getValue());
                LOG.e("SDKParams:", entry.getKey() + "  :   " + entry.getValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sdkParams;
    }

    public static String getMetaData(Application application, String key) {
        String metaData = "";
        PackageManager packageManager = application.getPackageManager();
        String packageName = application.getPackageName();
        Bundle metaBundle = SDKTools.getAppMetaDataBundle(packageManager, packageName);
        if (metaBundle != null && metaBundle.containsKey(key)) {
            // getString returns null when the stored value is not a String, such as an integer
            // meta-data value, so the result can be null despite the empty default.
            metaData = metaBundle.getString(key);
        }
        return metaData;
    }





    private static String getStringFromInputStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and nothing is added back, so "a\nb" becomes "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }



}
