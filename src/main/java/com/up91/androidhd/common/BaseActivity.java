/*
 * Fixes the start-up order every screen follows, reports each screen's resume and pause to Umeng
 * analytics, and offers shared logout and exit actions. The final onCreate gets the application
 * object, builds the loading helper and registers the activity with the application. It then calls
 * the subclass hooks in a set order: onBeforeCreate, onBaseCreate, initViews, setFieldValues,
 * onAfterCreate. Logout and exit both start by running the application's exit.
 */
package com.up91.androidhd.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.up91.androidhd.domain.User;
import com.up91.androidhd.view.SplashActivity;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.Loading;

public abstract class BaseActivity extends FragmentActivity implements ILoading {

    private UPApp mApp;
    private Loading mLoading;

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (UPApp) getApplication();
        // initLoading runs before every hook, so an override cannot rely on views built in
        // initViews.
        mLoading = initLoading();
        mApp.registActivity(this);
        onBeforeCreate(savedInstanceState);
        onBaseCreate(savedInstanceState);
        initViews();
        setFieldValues();
        onAfterCreate(savedInstanceState);
    }

    @Override
    public Loading initLoading() {
        return new Loading(this);
    }

    @Override
    public Loading getLoading() {
        return mLoading;
    }

    @Override
    public Context getLoadingContext() {
        return this;
    }

    protected void onBeforeCreate(Bundle savedInstanceState) {

    }

    protected void onAfterCreate(Bundle savedInstanceStat) {

    }

    /**
     * 类Activity基类定制。
     *
     * @param savedInstanceState
     */
    abstract protected void onBaseCreate(Bundle savedInstanceState);

    /**
     * 创建所有用户自定义View
     */
    protected abstract void initViews();

    /**
     * 初始化所有view的值
     */
    protected void setFieldValues() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected UPApp getUPApp() {
        return mApp;
    }

    /**
     * 调整屏幕亮度
     */
    public void changeBright() {
        // Opens the system display settings screen with request code 0 instead of changing
        // brightness in the app.
        startActivityForResult(new Intent(
                android.provider.Settings.ACTION_DISPLAY_SETTINGS), 0);
    }

    /**
     * 注销操作。
     */
    public final void logout() {
        // The application-wide exit runs first. Auto-login is then turned off for this context,
        // and the splash screen is started.
        UPApp.getInstance().exit();
        User.UserInfo.setAutoLogin(this, false);
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
    }

    /**
     * 退出提示
     */
    public void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("确定要退出程序吗?")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exit();// 点击"确定"后的操作
                    }
                }).setNegativeButton("取消", null).create();
        alertDialog.show();
    }

    /**
     * 退出操作。
     */
    public final void exit() {
        UPApp.getInstance().exit();
        // Below API level 8 (FROYO) the activity manager's restartPackage is used on this app's
        // own package. On newer versions the home screen is brought forward and the process is
        // then ended with System.exit(0).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK lets the home activity open in its own task rather than on top of this
            // app's stack before the process ends.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0);
        }
    }
}
