/*
 * Enum values sent as request header fields naming a call's category and action; _continue prints
 * as the keyword continue.
 */
package com.up91.androidhd.common.connect;

public class HeaderParams {
	/**
	 * 操作行为
	 *
	 */
	public enum Action {
		register, login, _continue, open, use, save;

		@Override
		public String toString() {
			if (Action._continue == this) {
				return "continue";
			}
			return super.toString();
		}
	}

	/**
	 * 请求类型
	 *
	 */
	public enum Category {
		register, login, course, answer, note
	}
}
