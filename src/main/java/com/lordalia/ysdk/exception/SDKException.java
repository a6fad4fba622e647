/*
 * Exception whose message puts the code in front of the text, so code 1003 with message x gives
 * 1003:x.
 */
package com.lordalia.ysdk.exception;

/**
 * SDK 启动异常，code 1003 为释放或校验插件出错
 */
public class SDKException extends Exception {

    public SDKException(int code, String message) {
        super(code + ":" + message);
    }
}
