/*
 * Unchecked exception for an empty result. The default message applies unless one is given, and
 * the throwable constructor keeps that default while attaching the cause.
 */
package com.up91.common.android.exception;

/**
 * 没有取得数据
 */
public class NullDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_MSG = "暂无数据";

    public NullDataException() {
        super(DEFAULT_MSG);
    }

    public NullDataException(String detailMessage) {
        super(detailMessage);
    }

    public NullDataException(Throwable throwable) {
        super(DEFAULT_MSG, throwable);
    }
}
