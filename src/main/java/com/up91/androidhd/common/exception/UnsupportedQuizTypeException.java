/*
 * NullDataException subtype for a quiz type that cannot be handled; the no-argument form uses a
 * default message saying so.
 */
package com.up91.androidhd.common.exception;

import com.up91.common.android.exception.NullDataException;

public class UnsupportedQuizTypeException extends NullDataException {
	private static final long serialVersionUID = 1L;

	public UnsupportedQuizTypeException() {
		super("暂不支持此类题型");
	}

	public UnsupportedQuizTypeException(String detailMessage) {
		super(detailMessage);
	}

}
