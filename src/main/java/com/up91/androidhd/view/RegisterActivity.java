/*
 * Registration screen that reads a user name, password and nickname, checks them with Validator
 * and, if they pass, registers on a SimpleAsyncTask that shows loading. On success it returns the
 * new user name and typed password to the caller as LoginActivity.RESULT_REGISTERED and closes.
 */
package com.up91.androidhd.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.tool.Validator;
import com.up91.androidhd.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnRegister, mBtnReturn;
	private EditText mEdtUseName, mEdtPassword, mEdtNickName;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			register();
			break;
		case R.id.btnReturn:
			finish();
			break;
		}

	}

	@Override
	protected void initViews() {
		mBtnRegister = (Button) findViewById(R.id.btnRegister);
		mBtnReturn = (Button) findViewById(R.id.btnReturn);
		mEdtUseName = (EditText) findViewById(R.id.txtUserName);
		mEdtPassword = (EditText) findViewById(R.id.txtPassword);
		mEdtNickName = (EditText) findViewById(R.id.txtNickName);
		
		mBtnRegister.setOnClickListener(this);
		mBtnReturn.setOnClickListener(this);		
	}

	private void register() {
		// All three fields are trimmed, so surrounding spaces never reach validation or the
		// server.
		String userName = mEdtUseName.getText().toString().trim();
		String password = mEdtPassword.getText().toString().trim();
		String nickname = mEdtNickName.getText().toString().trim();
		if (check(userName, password, nickname)) {
			new RegisterTask(this, true)
				.execute(userName, password, nickname);	
		}
	}
	
	private boolean check(String username, String password, String nickName) {
		Validator validator = new Validator();
		// The checks short-circuit, so only the first failing rule runs its check; the validator's
		// result text is then shown as a toast.
		if(!validator.validateUsername(username) ||				
				!validator.validatePassword(password) ||
				!validator.validateNickName(nickName)) {
			ToastHelper.toast(this, validator.getResult());
			return false;
		}
		return true;		
	}

	/**
	 * Used after registration to treat an empty returned user name as failure and show the given
	 * tip.
	 */
	private boolean check(String chkContent, String tip) {
		if (TextUtils.isEmpty(chkContent)) {
			ToastHelper.toast(this, tip);
			return false;
		}
		return true;
	}

	/**
	 * 注册任务
	 *
	 */
	private class RegisterTask extends SimpleAsyncTask<String, Integer, User> {
		
		/**
		 * Holds the password typed in onLoad so onUI can hand it back to the caller; the returned
		 * User is not read for it.
		 */
		private String password;
		
		public RegisterTask(ILoading context, boolean showLoading) {
			super(context, showLoading);
		}

		@Override
		protected User onLoad(String... params) throws Exception {
			String userName = params[0];
			password = params[1];
			String nickName = params[2];
			return User.register(userName, password, nickName);
		}

		@Override
		protected void onUI(User result) {		
			// The returned user is set as current before its name is checked. An empty name shows
			// the failure tip, and the screen stays open.
			User.setUser(result);
			String userName = result.getUserName();
			if (check(userName, "注册失败，请重试")) {
				Intent intent = new Intent();
				intent.putExtra("username", userName);
				intent.putExtra("password", password);
				// The caller gets the user name and the password in plain text in the result
				// intent, ready to fill the login form.
				setResult(LoginActivity.RESULT_REGISTERED, intent);
				finish();
			}
		}
	}
}
