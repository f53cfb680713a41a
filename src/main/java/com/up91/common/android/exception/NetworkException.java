/*
 * SysException with a fixed network message for the user, optionally wrapping a cause. Unlike its
 * parent, it reports itself as recoverable, which marks the failure as retryable.
 */
package com.up91.common.android.exception;

/**
 * 网络连接或服务器响应异常，可以重试。
 */
public class NetworkException extends SysException {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_MSG = "网络连接失败，请检查网络后重试";

    public NetworkException() {
        super(DEFAULT_MSG);
    }

    public NetworkException(Throwable throwable) {
        super(DEFAULT_MSG, throwable);
    }

    @Override
    public boolean isRecoverable() {
        return true;
    }
}
