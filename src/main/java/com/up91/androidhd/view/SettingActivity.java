/*
 * Settings screen that sends each row's click, by view id, to sharing, creating a home-screen
 * shortcut, the about page, an update check, logout or exiting the app. Logout and exit run only
 * after a confirmation dialog. Logout also returns RESULT_FINISH_CODE so that
 * MainSurroundingActivity closes too. finish is overridden so that every way of closing plays the
 * same exit animation.
 */
package com.up91.androidhd.view;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.tool.DialogCreator;
import com.up91.androidhd.common.update.AppUpdateHelper;
import com.up91.androidhd.domain.Course;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mRecommendRL; // 推荐好友
	private RelativeLayout mCreateShortRL; // 创建快捷方式
	private RelativeLayout mAboutRL; // 关于我们
	private RelativeLayout mUpdateRL; // 检测更新
	private RelativeLayout mLogoutRL; // 注销
	private RelativeLayout mQuitRL; // 退出程序
	
	private Button mCloseBtn;
	
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// The enter transition is set before the content view so the screen slides in as it opens.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.setting);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {					
	}
	
	@Override
	public void finish() {
		super.finish();
		// This must follow super.finish to apply to this closing; doing it here covers the close
		// button, logout and back alike.
		overridePendingTransition(0, R.anim.activity_out);
	}

	@Override
	protected void initViews() {
		mRecommendRL = (RelativeLayout)findViewById(R.id.setting_recommend_layout);
		mCreateShortRL = (RelativeLayout)findViewById(R.id.setting_createshort_layout);
		mAboutRL = (RelativeLayout)findViewById(R.id.setting_about_layout);
		mUpdateRL = (RelativeLayout)findViewById(R.id.setting_update_layout);
		mLogoutRL = (RelativeLayout)findViewById(R.id.setting_logout_layout);
		mQuitRL = (RelativeLayout)findViewById(R.id.setting_quit_layout);
		
		mCloseBtn = (Button)findViewById(R.id.closeBtn);
		
		mRecommendRL.setOnClickListener(this);
		mCreateShortRL.setOnClickListener(this);
		mAboutRL.setOnClickListener(this);
		mUpdateRL.setOnClickListener(this);
		mLogoutRL.setOnClickListener(this);
		mQuitRL.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			finish();
			break;
		case R.id.setting_recommend_layout:
			share();
			break;
		case R.id.setting_createshort_layout:
			createShortCut();
			break;
		case R.id.setting_about_layout:
			about();
			break;
		case R.id.setting_update_layout:
			update();
			break;
		case R.id.setting_logout_layout:
			confirmLogout();
			break;
		case R.id.setting_quit_layout:
			confirmExit();
			break;
		}
	}
	
	private void update() {
		AppUpdateHelper.getInstance(this).update(false);
	}
	
	private void confirmLogout() {
		// The listener runs only when the dialog reports a click to it; it logs out, sets the
		// result and closes.
		DialogCreator.normalDialog(this, "是否注销？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
				// Tells MainSurroundingActivity, which opened this screen for a result, to finish
				// as well.
				setResult(MainSurroundingActivity.RESULT_FINISH_CODE);
		        finish(); // 关闭此Activity
			}
		}).show();
	}
	
	private void confirmExit() {
		DialogCreator.normalDialog(this, "是否退出？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		}).show();
	}
	
	private void about() {
		Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 创建快捷方式
	 */
	private void createShortCut(){
		// The launcher handles this broadcast. duplicate=false asks it not to add a second
		// shortcut with the same name.
		Intent shortIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		
		Intent launchIntent = new Intent(Intent.ACTION_MAIN); 
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER); 

        // The shortcut targets SplashActivity by its full class name, so launching from it goes
        // through the version check and auto-login like a normal start.
        String appClass  = "com.up91.androidhd.view.SplashActivity"; 
        launchIntent.setComponent(new ComponentName(getPackageName(), appClass));

        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        
        sendBroadcast(shortIntent);
	}
	
	/**
	 * 分享
	 */
	private void share() {
		// The share text includes the current course name, read each time sharing starts.
		final String shareText = "嗨~我正在使用LearnHub上的" + Course.getCurrName() + "pad客户端学习，你也在学吗，快来试试吧。 http://c.learnhub.example/";
		// 调用系统分享的意图
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		// 目标应用选择对话框的标题
		final Intent share = Intent.createChooser(sendIntent, getString(R.string.choose_share));
		// NEW_TASK lets the chooser start as its own task.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(share);
	}
}
