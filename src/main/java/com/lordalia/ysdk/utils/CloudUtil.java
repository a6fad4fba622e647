/*
 * Reads the cloud type from a JVM system property; when it is unset getCloudType returns null, and
 * both checks return false because the literal is the receiver of equals.
 */
package com.lordalia.ysdk.utils;

/**
 * 云类型，读自系统属性 ysdk.cloudType（默认无，即原生启动）：
 * sub_pack_stream 为混合流包，cloud 为运行在云机上，stream 为串流包
 */
public class CloudUtil {

    public static String getCloudType() {
        return System.getProperty("ysdk.cloudType");
    }

    public static boolean isCloud() {
        return "cloud".equals(getCloudType());
    }

    public static boolean isStreamApp() {
        return "stream".equals(getCloudType());
    }
}
