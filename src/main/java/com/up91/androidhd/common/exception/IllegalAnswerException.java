/*
 * Checked exception whose no-argument form carries a default message saying no answer has been
 * given yet.
 */
package com.up91.androidhd.common.exception;

public class IllegalAnswerException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalAnswerException() {
		super("尚未作答");
	}

	public IllegalAnswerException(String detailMessage) {
		super(detailMessage);
	}
}
