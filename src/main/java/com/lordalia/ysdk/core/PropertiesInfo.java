/*
 * Holds a plugin code and a legality flag, whose starting value comes from the constructor, and
 * lets both be read and changed later.
 */
package com.lordalia.ysdk.core;

public class PropertiesInfo {
    private String pluginCode;
    private boolean isSDKLegal;

    public PropertiesInfo(boolean isSDKLegal){
        this.isSDKLegal = isSDKLegal;
    }

    public String getPluginCode() {
        return pluginCode;
    }

    public boolean isSDKLegal() {
        return isSDKLegal;
    }

    public void setPluginCode(String pluginCode) {
        this.pluginCode = pluginCode;
    }

    public void setSDKLegal(boolean SDKLegal) {
        isSDKLegal = SDKLegal;
    }
}
