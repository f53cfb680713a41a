/*
 * A feedback form where the user enters a suggestion and a contact, with a live count of the
 * trimmed suggestion length. On submit, onClick checks that the content is not blank, that the
 * count is at most 200, and that the contact passes Util.checkEmail or Util.checkQQ. Each failure
 * shows a toast and stops. Otherwise SubmitTask sends the content and contact through
 * FeedBack.submit off the UI thread. onUI then shows a result toast and, on success, clears both
 * fields.
 */
package com.up91.androidhd.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.Util;
import com.up91.androidhd.domain.FeedBack;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

public class SubmitActivity extends BaseActivity implements View.OnClickListener {

	private Button closeBtn, submitBtn;

	private EditText submitEt, contactEt;

	private TextView wordCountTV;
	
	/**
	 * Trimmed length of submitEt, kept current by mTextWatcher; for example "  ab " gives 2.
	 * onClick reads it for the length limit, so the check matches the counter shown to the user.
	 */
	private int mCount = 0;
	
    @Override
	public void finish() {
		super.finish();
		// Plays activity_out as this screen leaves and gives the screen revealed underneath no
		// enter animation.
		overridePendingTransition(0, R.anim.activity_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			finish();
			break;

		case R.id.submitBtn:
			String toastStr = null;
			// Blank content is checked before length, so only the first failing rule's toast is
			// shown; break leaves the switch without submitting.
			if (TextUtils.isEmpty(submitEt.getText().toString().trim())) {
				toastStr = "请输入建议内容";
			} else if (mCount > 200) {
				toastStr = "很抱歉，输入的内容过长";
			}
			if (null != toastStr) {
				Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
				break;
			}
			String content = submitEt.getText().toString().trim();
			String contact = contactEt.getText().toString().trim();
			// The contact is accepted if at least one of the two checks passes; only when both
			// fail is the user asked again.
			if (!Util.checkEmail(contact) && !Util.checkQQ(contact)) {
				Toast.makeText(this, "请输入合法的QQ或者邮箱", Toast.LENGTH_SHORT).show();
				break;
			}
			// A new task is made per click with the activity as its ILoading; onLoad reads params
			// by position, so the content must come first and the contact second.
			SubmitTask submitTask = new SubmitTask(this);
			submitTask.execute(content, contact);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {

		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.submit);
		
		//软键盘设为常开
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
	}

	@Override
	protected void initViews() {

		closeBtn = (Button) findViewById(R.id.closeBtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		closeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		submitEt = (EditText) findViewById(R.id.submit_et);
		contactEt = (EditText) findViewById(R.id.contact_et);
		
		wordCountTV = (TextView) findViewById(R.id.word_count_tv);
		
		submitEt.addTextChangedListener(mTextWatcher);
		
		// Shows the starting count of 0 through the words_cal format string, which must take one
		// integer argument.
		wordCountTV.setText(String.format(getString(R.string.words_cal), mCount));
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field and trims it rather than using the changed range, so leading
			// and trailing spaces never count.
			int length = submitEt.getText().toString().trim().length();
			mCount = length;
			Log.v("submitactivity", "count " + length);
			wordCountTV.setText(String.format(getString(R.string.words_cal), mCount));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	class SubmitTask extends SimpleAsyncTask<String, Integer, Boolean> {

		public SubmitTask(ILoading activity) {
			super(activity);
		}

		@Override
		protected Boolean onLoad(String... params) throws Exception {
			// params[0] is the content and params[1] the contact, matching the order passed to
			// execute.
			return FeedBack.submit(params[0], params[1]);
		}

		@Override
		protected void onUI(Boolean result) {
			if (result) {
				commitSuccess();
			} else {
				commitFail();
			}
		}

		private void commitFail() {
			Toast.makeText(SubmitActivity.this, "对不起，提交失败", Toast.LENGTH_SHORT)
					.show();
		}

		private void commitSuccess() {
			Toast.makeText(SubmitActivity.this, "您的建议已经提交，谢谢！",
					Toast.LENGTH_SHORT).show();
			// Clearing the field fires mTextWatcher, which resets mCount and the counter to 0.
			submitEt.setText("");
			contactEt.setText("");
		}

	}
}
