/*
 * Wraps the start result under data; getData returns null when it was never assigned.
 */
package com.lordalia.ysdk.model;

/**
 * 启动方式接口的返回
 */
public class StartResp {
    private Start data;

    public Start getData() {
        return data;
    }
}
