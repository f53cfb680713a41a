/*
 * Entry screen. On create it sets up crash reporting and records the current network and APN type.
 * Every onResume either shows the guide, once for each newer versionCode, or routes to login. The
 * last versionCode that saw the guide is stored in the "app_info" preferences. navi2Guide saves
 * the current one and does not finish, so returning from the guide resumes here, finds no newer
 * version and goes on to login. navi2Login opens the auto-login screen with saved credentials when
 * auto-login is on, otherwise the manual login screen, and then finishes.
 */
package com.up91.androidhd.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.User;
import com.up91.common.android.connect.NetUtil;
import com.up91.common.android.helper.SPrefHelper;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity {
	private static final String PREF_APP_INFO = "app_info";
	private static final String PREF_VERSION_KEY = "Version";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); // umeng 的异常统计
		setContentView(R.layout.splash_layout);
		NetUtil.setCurrAPNType(getApplicationContext());
		NetUtil.setCurrConnectionType(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否为新版本		
		if (isNewVersion())
			navi2Guide();
		else
			navi2Login();
	}

	private int getCurrVersion() {
		// Stays 0 if the package lookup fails.
		int currVersion = 0;
		try {
			currVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currVersion;
	}

	private boolean isNewVersion() {
		SPrefHelper helper = new SPrefHelper(getApplication(), PREF_APP_INFO);
		int prevVersion = helper.getInt(PREF_VERSION_KEY);
		int currVersion = getCurrVersion();
		// For example, a stored 3 and a current versionCode of 4 give true, which shows the guide
		// and stores 4; the next resume then compares 4 with 4 and goes to login.
		return prevVersion < currVersion;
	}

	private void navi2Guide() {
		Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
		startActivity(intent);
		int currVersion = getCurrVersion();
		SPrefHelper helper = new SPrefHelper(getApplication(), PREF_APP_INFO);
		// The version is saved right after starting the guide, so it is counted as seen even if
		// the user leaves it early.
		helper.put(PREF_VERSION_KEY, currVersion);
	}

	private void navi2Login() {
		Intent intent = new Intent();
		try {
			User.UserInfo info = User.read(this);			
			// Auto-login needs both stored user info and the auto-login flag, which
			// LoadLoginActivity clears after a failed login.
			if (info != null && User.UserInfo.isAutoLogin(this)) {
				intent.putExtra("username", info.username);
				intent.putExtra("password", info.password);
				intent.setClass(getApplicationContext(), LoadLoginActivity.class);
			} else {
				intent.setClass(getApplicationContext(), LoginActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent.setClass(getApplicationContext(), LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
