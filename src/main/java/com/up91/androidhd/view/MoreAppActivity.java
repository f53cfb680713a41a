/*
 * Shows a web page listing more apps in a WebView, with the app ID and origin from Config added as
 * query parameters. onAfterCreate relies on initViews having set mView.
 */
package com.up91.androidhd.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.config.Config;
import com.up91.common.android.helper.L;

/**
 * 更多应用
 */
public class MoreAppActivity extends BaseActivity{
    private WebView mView;
    
	/**
	 * Built once when the class loads, from Config values.
	 */
	private final static String URL_PATTERN = 
	"http://www.learnhub.example/appstore/index.html?appid=" + Config.APP_ID + "&source=" + Config.ORIGIN;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.moreapp);		
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
		// JavaScript is turned on before loading so the page's scripts can run.
		mView.getSettings().setJavaScriptEnabled(true);
		L.i(MoreAppActivity.class.getSimpleName(), URL_PATTERN);
		mView.loadUrl(URL_PATTERN);
	}

	@Override
	protected void initViews() {
		mView = (WebView) findViewById(R.id.moreapp_webview);
	}	
}
