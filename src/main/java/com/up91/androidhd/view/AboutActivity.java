/*
 * Shows a static about screen: onBaseCreate sets the layout, initViews fills the text view from an
 * HTML string resource with tappable links, and the close button ends the activity.
 */
package com.up91.androidhd.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;

/**
 * "关于"界面逻辑
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private Button mCloseBtn;
    private TextView mContentTV;

    @Override
    protected void onBaseCreate(Bundle savedInstanceStat) {
        setContentView(R.layout.about_layout);
    }

    @Override
    protected void initViews() {
        mContentTV= (TextView) findViewById(R.id.txtContent_about);
        mCloseBtn = (Button) findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(this);
        mContentTV.setText(Html.fromHtml(getString(R.string.dlg_AboutMessage)));
        //设置TextView对HTML中超链接进行管理 如果不使用这个，超链接的操作将不起作用
        mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceStat) {
    }

    /**
     * The close button is the only view registered with this listener, so any click here ends the
     * screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }



}
