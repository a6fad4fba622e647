/*
 * Holds the fields of an update answer as text, read only through getters; flags such as
 * isForbidden and isForce are stored as strings like "1", not as booleans.
 */
package com.lordalia.ysdk.model;

/**
 * 更新接口的返回：resType 1 为应用，2 为插件
 */
public class UpdateInfo {
    /**
     * 下载地址（URL 编码），空为没有更新
     */
    private String updateUrl;
    private String md5;
    /**
     * 1 为禁止应用内更新，去应用商店
     */
    private String isForbidden;
    /**
     * UpdateFromStore opens this with ACTION_VIEW when it is not empty.
     */
    private String jumpUrl;
    /**
     * 1 为插件强制更新
     */
    private String isForce;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getIsForbidden() {
        return isForbidden;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getIsForce() {
        return isForce;
    }
}
