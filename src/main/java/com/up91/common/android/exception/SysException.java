/*
 * Unchecked base for failures outside business rules, whose message is shown to users.
 * isRecoverable returns false here, and subclasses such as NetworkException override it.
 */
package com.up91.common.android.exception;

/**
 * 系统异常（网络、数据解析等非业务错误），其消息可直接展示给用户。
 */
public class SysException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SysException(String detailMessage) {
        super(detailMessage);
    }

    public SysException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * 是否可以重试
     */
    public boolean isRecoverable() {
        return false;
    }
}
