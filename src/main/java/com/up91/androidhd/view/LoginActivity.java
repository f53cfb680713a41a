/*
 * Sign-in screen that checks the typed user name and password, passes them to LoadLoginActivity
 * and finishes itself. It fills its fields from the extras "username" and "password", both from
 * its own launch intent and from RegisterActivity's result when that result is RESULT_REGISTERED.
 * fillFields writes into the edit texts, so initViews must have run before it.
 */
package com.up91.androidhd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.tool.Validator;
import com.up91.common.android.helper.ToastHelper;

/**
 * 手动登录界面。验证输入后交给LoadLoginActivity登录。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** RegisterActivity注册成功时返回的结果码 */
	static final int RESULT_REGISTERED = 10;

	private Button mBtnLogin, mBtnRegister;
	private EditText mEdtUserName, mEdtPassword;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
	}

	@Override
	protected void initViews() {
		mEdtUserName = (EditText) findViewById(R.id.txtUserName);
		mEdtPassword = (EditText) findViewById(R.id.txtPassword);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnRegister = (Button) findViewById(R.id.btnRegister);

		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	protected void setFieldValues() {
		// LoadLoginActivity hands back the credentials that failed.
		fillFields(getIntent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.btnRegister:
			// Request code 0 is never checked on return; only the result code decides whether the
			// fields are refilled.
			startActivityForResult(new Intent(this, RegisterActivity.class), 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data or any other result code leaves the fields unchanged.
		if (resultCode == RESULT_REGISTERED && data != null) {
			fillFields(data);
		}
	}

	private void fillFields(Intent intent) {
		String userName = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// A missing extra keeps the existing text instead of clearing it.
		if (userName != null) mEdtUserName.setText(userName);
		if (password != null) mEdtPassword.setText(password);
	}

	private void login() {
		// Both values are trimmed, so spaces around them never reach validation or the next
		// screen.
		String userName = mEdtUserName.getText().toString().trim();
		String password = mEdtPassword.getText().toString().trim();
		Validator validator = new Validator();
		// Evaluation short-circuits: if the user name fails, the password is not validated, and
		// the toast shows whatever the validator recorded.
		if (!validator.validateUsername(userName) || !validator.validatePassword(password)) {
			ToastHelper.toast(this, validator.getResult());
			return;
		}
		Intent intent = new Intent(this, LoadLoginActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("password", password);
		startActivity(intent);
		// Finishing keeps this screen off the back stack while the login runs.
		finish();
	}
}
