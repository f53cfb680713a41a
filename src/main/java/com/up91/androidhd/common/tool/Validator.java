/*
 * Checks login and profile input. Each method returns whether the value passes and leaves the
 * message of the failed check in result, which getResult returns. result is not cleared when a
 * check passes, so it can still hold an earlier failure.
 */
package com.up91.androidhd.common.tool;

import com.up91.androidhd.common.Util;

import java.io.UnsupportedEncodingException;

public class Validator {
	// 用户名最大长度
	private final static int USERNAME_MAX = 30;
	// 用户名最小长度
	private final static int USERNAME_MIN = 3;
	// 密码最大长度
	private final static int PASSWORD_MAX = 12;
	// 密码最小长度
	private final static int PASSWORD_MIN = 7;
	// 昵称最大长度
	private final static int NICKNAME_MAX = 20;
	// 昵称最小长度
	private final static int NICKNAME_MIN = 4;

	private final static String USERNAME_NULL = "账号不能为空";
	private final static String USERNAME_LONG = "帐号长度应该在%1$d~%2$d之间";
	private final static String EMAIL_FORMAT = "你的帐号的邮箱格式有误，请检查";
	private final static String PASSWORD_NUll = "密码不能为空";
	private final static String PASSWORD_LENGTH = "密码长度应该在%1$d~%2$d之间";
	private final static String NICKNAME_NULL = "昵称不能为空";
	private final static String NICKNAME_LONG = "昵称长度应该在%1$d～%2$d位之间,一个汉字占两位";

	private String result = "";

	public String getResult() {
		return result;
	}

	public boolean validateUsername(String name) {
		boolean isValid = false;

		if (name == null || name.length() == 0) {
			result = USERNAME_NULL;
		} else if (name.length() < USERNAME_MIN || name.length() > USERNAME_MAX) {
			result = String.format(USERNAME_LONG, USERNAME_MIN, USERNAME_MAX);
		} else if (!Util.checkEmail(name)) {
			result = EMAIL_FORMAT;
		} else {
			isValid = true;
		}

		return isValid;
	}

	public boolean validatePassword(String pwd) {
		boolean isValid = true;

		if (pwd == null || pwd.length() == 0) {
			result = PASSWORD_NUll;
			isValid = false;
		} else if (pwd.length() < PASSWORD_MIN || pwd.length() > PASSWORD_MAX) {
			result = String.format(PASSWORD_LENGTH, PASSWORD_MIN, PASSWORD_MAX);
			isValid = false;
		}

		return isValid;
	}

	public boolean validateNickName(String nickname) {
		boolean isValid = true;

		if (nickname == null || nickname.length() == 0) {
			result = NICKNAME_NULL;
			isValid = false;
		} else {
			int len = 0;
			try {
				// Length is counted in GBK bytes, two per Chinese character and one per ASCII
				// letter, so 张三 counts 4 and passes while abc counts 3 and fails. If the encoding
				// is unavailable, len stays 0 and the check fails.
				byte[] nicknameByte = nickname.getBytes("GBK");
				len = nicknameByte.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (len < NICKNAME_MIN || len > NICKNAME_MAX) {
				result = String.format(NICKNAME_LONG, NICKNAME_MIN, NICKNAME_MAX);
				isValid = false;
			}
		}
		return isValid;
	}
}
