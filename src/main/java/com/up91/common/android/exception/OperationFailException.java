/*
 * Unchecked exception for a failed operation. The default retry message applies unless one is
 * given, and the throwable constructor keeps that default while attaching the cause.
 */
package com.up91.common.android.exception;

/**
 * 操作失败
 */
public class OperationFailException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_MSG = "操作失败，请重试";

    public OperationFailException() {
        super(DEFAULT_MSG);
    }

    public OperationFailException(String detailMessage) {
        super(detailMessage);
    }

    public OperationFailException(Throwable throwable) {
        super(DEFAULT_MSG, throwable);
    }
}
