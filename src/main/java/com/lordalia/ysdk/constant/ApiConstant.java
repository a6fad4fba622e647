/*
 * Reads app ids, analytics keys and the server domain list from the manifest meta-data. Every
 * lookup goes through getMetaData. It returns the value as a string, or an empty string when the
 * key or the meta-data is absent or the package cannot be found. netWorkConfig stays null until
 * init runs. NetWorkConfig builds request URLs from the first domain, or from the second once
 * resetDomain has been called.
 */
package com.lordalia.ysdk.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用 id、统计与微信的 key、平台服务器地址，读自 manifest 的 meta-data
 */
public class ApiConstant {
    /**
     * 平台服务器地址，由 init 按 XY_API_DOMAIN 设置
     */
    public static NetWorkConfig netWorkConfig;

    public static void init(Context context) {
        netWorkConfig = new NetWorkConfig(getMetaData(context, "XY_API_DOMAIN"));
    }

    public static int getAppid(Context context) {
        try {
            // A missing or non-numeric XY_APPID gives 0; the value is read as text first, so a
            // meta-data value of 123 parses to 123.
            return Integer.parseInt(getMetaData(context, "XY_APPID"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getBuglyAppid(Context context) {
        return getMetaData(context, "XY_BUGLY_APPID");
    }

    public static String getUmevenAppid(Context context) {
        return getMetaData(context, "XY_UMENG_APPKEY");
    }

    public static String getTalkingDataAppid(Context context) {
        return getMetaData(context, "XY_TALKINGDATA_APPID");
    }

    public static String getWeiChatAppId(Context context) {
        return getMetaData(context, "XY_WECHAT_APPID");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns meta-data stored as an integer into text as well as
                // strings.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 接口地址：主域名与备用域名以逗号分隔，resetDomain 切换到备用域名一次
     */
    public static class NetWorkConfig {
        private final String[] domains;
        private boolean reset;

        public NetWorkConfig(String domains) {
            this.domains = domains.split(",");
        }

        private String domain() {
            // The first domain is used when only one is configured, even after a reset. The chosen
            // domain is trimmed, so "a/, b/" yields "b/" after reset, and appUpdate then gives
            // b/api/update. Paths are appended directly, so each domain has to end with a slash.
            return (reset && domains.length > 1 ? domains[1] : domains[0]).trim();
        }

        public String appUpdate() {
            return domain() + "api/update";
        }

        public String getStartType() {
            return domain() + "api/startType";
        }

        public void resetDomain() {
            reset = true;
        }

        public boolean isReset() {
            return reset;
        }
    }
}
