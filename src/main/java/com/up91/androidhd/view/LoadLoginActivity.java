/*
 * Signs in on a background task with the credentials passed in the launching intent, showing a
 * looping loading animation while it waits. A successful login saves the user and then checks the
 * course. In packet mode, AutoVerifyCourse either opens the main screen or falls back to course
 * selection, whose result onActivityResult handles. Otherwise, VerifyCourse checks the current
 * course ID while this activity finishes at once. A failed login shows a toast, turns off
 * auto-login and reopens the login screen with the same credentials prefilled.
 */
package com.up91.androidhd.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.domain.User;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.helper.ToastHelper;

/**
 * 自动登录
 */
public class LoadLoginActivity extends Activity {
	
	public static String IS_FIRST_CHOOSE = "firstchoose";
	public static String CURRENT_COURSE = "current_course";
			
	private String mUserName;
	private String mPassword;
	
	private ImageView mIVLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ing_layout);
		
		mIVLoading = (ImageView)findViewById(R.id.imageLoading);
		
		// Credentials come from intent extras, as put there by SplashActivity from the stored user
		// info; they are null when the extras are missing and are passed to the login task
		// unchanged.
		mUserName = getIntent().getStringExtra("username");
		mPassword = getIntent().getStringExtra("password");
		new LoginTask().execute(mUserName, mPassword);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading image's background must be an AnimationDrawable. Stopping it before starting
		// makes the animation restart from its first frame on every focus change, once the window
		// is attached and visible.
		AnimationDrawable anim = (AnimationDrawable)mIVLoading.getBackground();
		if(anim.isRunning())anim.stop();
		anim.start();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the course-selection fallback in AutoVerifyCourse starts an activity for result
		// here. Any result closes this screen, and only RESULT_OK also opens the main screen
		// first.
		if(resultCode == Activity.RESULT_OK)startMainActivity();		
		finish();
	}
	
	/**
	 * 登陆成功后保存用户数据
	 * @param user
	 */
	private void loginSuccess(User user){
		// The user is persisted before any course check, so it is stored even if the course check
		// later fails.
		user.save(this);
		if(Config.isPacket())
			new AutoVerifyCourse().execute(true);
		else {
			new VerifyCourse()
				.execute(Course.getCurrID());
			// The activity finishes while VerifyCourse is still running; that task's onPostExecute
			// still opens the main screen when the check succeeds.
			finish();
		}			
	}
	
	private void startMainActivity(){		
		final Intent intent = new Intent(LoadLoginActivity.this, MainSurroundingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 登陆失败后转向登陆界面
	 * @param message message
	 */
	private void loginFail(String message){
		// A null or empty exception message falls back to a fixed "server busy" text.
		Toast.makeText(LoadLoginActivity.this, 
				TextUtils.isEmpty(message) ? "服务器繁忙，请稍后再试" : message, Toast.LENGTH_LONG).show();
		User.UserInfo userInfo = User.read(this);
		// Auto-login is turned off only when stored user info exists, so the next launch from
		// SplashActivity goes to the manual login screen.
		if (userInfo != null) {
			User.UserInfo.setAutoLogin(
					LoadLoginActivity.this, false);
		}
		final Intent intent = new Intent(LoadLoginActivity.this, LoginActivity.class);
		intent.putExtra("username", mUserName);
		intent.putExtra("password", mPassword);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * 自动登录：常规版用Course.getCurrID，专业版会有更新数据的新方法
	 */
	class LoginTask extends AsyncTask<String, Integer, User>{
		
		private String message;
		
		@Override
		protected User doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			User user = null;
			try {				
				user = User.login(username, password);
			} catch (Exception e) {
				message = e.getMessage();
			}
			return user;
		}				
		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// A null result counts as failure, whether login threw or simply returned null;
			// message may then be null too.
			if(result != null) {
				loginSuccess(result);
			}else{
				loginFail(message);
			}				
		}
	}
	
	/**
	 * 验证并更新课程
	 * 常规用法，用于登录时下载该课程信息
	 */
	private class VerifyCourse extends AsyncTask<Integer, Integer, Boolean>{

		private String message;
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			// params[0] is the ID returned by Course.getCurrID() in loginSuccess.
			Integer course = params[0];
			boolean success = false;
			try {
				success = Course.checkCourseHasJoin(course);
			} catch (Exception e) {
				message = e.getMessage();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
				startMainActivity();
			else{
				// On failure this only shows a toast, and only when there is a message; nothing is
				// navigated to.
				if(!TextUtils.isEmpty(message))
					ToastHelper.toast(LoadLoginActivity.this, message);
			}
		}		
	}
	
	/**
	 * 自动验证并更新课程
	 * 专业版用法
	 */
	private class AutoVerifyCourse extends AsyncTask<Boolean, Integer, Boolean>{

		private String message;
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean success = false;
			try{
				// A BizException's message is kept for the toast, and success stays false.
				success = Course.autoVerify();
			}catch(BizException e){				
				message = e.getMessage();
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the user picks a course. from_load tells CourseSelectActivity that it was
			// opened from here, and its result comes back to onActivityResult with request code 0.
			if(result) {
				startMainActivity();
				finish();
			}else{
				if(!TextUtils.isEmpty(message))
					ToastHelper.toast(LoadLoginActivity.this, message);
				Intent intent = new Intent();
				intent.setClass(LoadLoginActivity.this, CourseSelectActivity.class);
				intent.putExtra("from_load", true);	
				startActivityForResult(intent, 0);
			}					
		}
	}
}
