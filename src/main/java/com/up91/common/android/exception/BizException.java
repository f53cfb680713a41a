/*
 * Unchecked error that carries the server's message; isRecoverable always reports it as not
 * retryable.
 */
package com.up91.common.android.exception;

/**
 * 业务异常：服务器拒绝了请求，消息为服务器给出的提示。
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BizException(String detailMessage) {
        super(detailMessage);
    }

    public boolean isRecoverable() {
        return false;
    }
}
