/*
 * Start result read only through getters, made up of a session id plus the integers startType and
 * forced, which stay 0 unless assigned.
 */
package com.lordalia.ysdk.model;

/**
 * 服务器返回的启动方式
 */
public class Start {
    private String startSessionId;
    /**
     * 1 为云机启动
     */
    private int startType;
    /**
     * 1 为强制
     */
    private int forced;

    public String getStartSessionId() {
        return startSessionId;
    }

    public int getStartType() {
        return startType;
    }

    public int getForced() {
        return forced;
    }
}
