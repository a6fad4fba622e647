/*
 * Exception carrying an integer error code, read back by getErrorCode and shown in the message
 * after the words update error.
 */
package com.lordalia.ysdk.exception;

/**
 * 更新异常，1 为网络或读写错误
 */
public class UpdateException extends Exception {
    private int errorCode;

    public UpdateException(int errorCode) {
        super("update error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
