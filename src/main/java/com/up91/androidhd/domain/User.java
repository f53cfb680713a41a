/*
 * Keeps the logged-in user in one static slot and talks to the server for login and registration.
 * login authorizes the credentials, fetches /user/me and sets the result as the current user;
 * register posts signed details and only returns the parsed reply. UserInfo stores username,
 * AES-encrypted password and auto-login flag in the "user_info" SharedPreferences file, and read
 * and save on User pass through to it.
 */
package com.up91.androidhd.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.HeaderParams;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.common.tool.AES;
import com.up91.androidhd.common.tool.MD5;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.helper.SPrefHelper;

public class User {
	/**
	 * The same key encrypts in write and decrypts in loadFromLocal; changing it makes passwords
	 * stored earlier fail to decrypt, and loadFromLocal then returns null.
	 */
	private static final String CRYPT_KEY = "YOUR_CRYPT_KEY";
	private static final String SP_KEY_AUTOLOGIN = "auto";
	private static final String SP_KEY_PASSWORD = "password";
	private static final String SP_KEY_USERNAME = "username";
	private static final String PREF_USER_INFO = "user_info";

	@SerializedName("NickName")
	private String nickName;
	@SerializedName("UserId")
	private long id;
	@SerializedName("UserName")
	private String userName;
	/**
	 * Set only by login, from the plain password it was given, and used by save to store it.
	 */
	private String password;
	/**
	 * Null until login or setUser; RecentRec reads it to name its store.
	 */
	private static User sCurrUser;

	//////////////////////////////////////
	/// current user
	//////////////////////////////////////
	public static User getUser() {
		return sCurrUser;
	}

	public static void setUser(User user) {
		sCurrUser = user;
	}

	public static void clearCurrUser() {
		sCurrUser = null;
	}
	
	//////////////////////////////////////
	/// getter and setter
	//////////////////////////////////////
	public long getUserId() {
		return this.id;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}
	
	//////////////////////////////////////
	/// login and register
	//////////////////////////////////////
	public static User login(String userName, String password) {
		// Runs before /user/me is requested; that request sends no parameters of its own.
		UPServer.getServer().authorize(userName, password);
		String REQUEST_URL = "/user/me";
		String userJson = UPServer.getServer().doGet(REQUEST_URL, null);
		User user = null;
		try {
			// An empty reply gives a null user, so the password assignment throws; that is caught
			// and rethrown as NullDataException, and the current user is left unchanged.
			user = new Gson().fromJson(userJson, User.class);
			user.password = password;
		} catch (Exception e) {
			throw new NullDataException(e);
		}

		setUser(user);
		return user;
	}
	
	public static User register(String userName, String password, String nickName) {
		String REQUEST_URL = "/user/register";
		Params params = new Params();
		params.put("userName", userName);
		params.put("password", password);
		params.put("nickName", nickName);
		params.put("platCode", Config.ORIGIN);
		// Signs the request with the MD5 of userName, password and Config.ORIGIN joined in that
		// order.
		params.put("signName", MD5.toMd5(userName + password + Config.ORIGIN));
		
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.register);
		headerParams.put("Action", HeaderParams.Action.register);
		headerParams.put("value", userName);
		
		String userJson = UPServer.getServer().doPost(REQUEST_URL, params, headerParams);
		// The returned user is not made current and its password field stays null.
		User user = new Gson().fromJson(userJson, User.class);
		return user;
	}
	
	//////////////////////////////////////
	/// memorize user info
	//////////////////////////////////////
	public static UserInfo read(Context context) {
		return UserInfo.loadFromLocal(context);
	}

	public void save(Context context) {
		// Always stores auto-login as true.
		UserInfo.write(context, userName, password, true);
	}
	
	public static void clearUserInfo(Context context) {
		// Stores an empty username, so loadFromLocal afterwards treats the record as absent and
		// returns null.
		UserInfo.write(context, "", "", false);
	}
	
	public static class UserInfo {
		private boolean isAutoLogin = true;
		public String username, password;

		public static boolean isAutoLogin(Context context) {
			SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
			// Defaults to true when nothing is stored, while loadFromLocal defaults the same key
			// to false.
			return sp.getBoolean(SP_KEY_AUTOLOGIN, true);
		}
		
		public static void setAutoLogin(Context context, boolean autoLogin) {
			SPrefHelper sp = new SPrefHelper(context, PREF_USER_INFO);
			sp.put(SP_KEY_AUTOLOGIN, autoLogin);
		}

		public static void write(Context context, String username, String password, boolean isAutoLogin) {
			String encryPsw = null;
			try {
				// If encryption throws, the method returns before writing, so all three earlier
				// values stay as they were.
				encryPsw = AES.encrypt(CRYPT_KEY, password);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			SPrefHelper sp = new SPrefHelper(context, PREF_USER_INFO);
			sp.put(SP_KEY_USERNAME, username);
			sp.put(SP_KEY_PASSWORD, encryPsw);
			sp.put(SP_KEY_AUTOLOGIN, isAutoLogin);
		}

		public static UserInfo loadFromLocal(Context context) {
			SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
			String username = sp.getString(SP_KEY_USERNAME, "");
			String encryPsw = sp.getString(SP_KEY_PASSWORD, "");
			boolean isAutoLogin = sp.getBoolean(SP_KEY_AUTOLOGIN, false);
			
			String password;
			// A missing username or password means no saved login, and null is returned.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(encryPsw)) {
				return null;
			}
			
			try {
				// A password that fails to decrypt also gives null, so callers see only a complete
				// record or null.
				password = AES.decrypt(CRYPT_KEY, encryPsw);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			UserInfo userInfo = new UserInfo();
			userInfo.username = username;
			userInfo.password = password;
			userInfo.isAutoLogin = isAutoLogin;
			return userInfo;
		}
	}
}
