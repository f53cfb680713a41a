/*
 * Umeng analytics event ids, kept as strings, one for each tracked user action.
 */
package com.up91.androidhd.common.config;

/**
 * @说明：友盟使用的变量
 */
public class UmengVar {
	public static final String LAUNCH = "1000";
	public static final String LOGIN_SUCCESS = "1001";
	public static final String LOGOUT = "5004";
	public static final String EXIT = "5005";
}
