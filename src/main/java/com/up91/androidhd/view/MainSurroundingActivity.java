/*
 * Main screen that hosts five activity-backed tabs in a TabHost, steered by a custom RadioGroup
 * instead of the tab widgets. Checking a radio button switches to the tab whose index equals that
 * button's position in the group, so the order of the tabs and the order of the buttons must
 * match. Top-bar buttons open settings, answer submission and, in packet mode, course selection.
 * Settings and course selection are started for a result, and a RESULT_FINISH_CODE result closes
 * this screen.
 */
package com.up91.androidhd.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.view.catalog.CatalogActivity;

public class MainSurroundingActivity extends TabActivity implements TabHost.OnTabChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private TabHost tabHost;
    private RadioButton mRbPractise;
    private RadioButton mRbFavorite;
    private RadioButton mRbContest;
    private RadioButton mRbMoreApp;
    private RadioButton mRbMessage;
    private RadioGroup mRadioGroup;
    private Button mBtnSubmit;
    private Button mBtnSet;
    private Button mBtnCourseSelect;
    
    // tab //
    private static final String TAB_PRACTISE = "practise";
    private static final String TAB_FAVORITE = "favorite";
    private static final String TAB_CONTEST = "contest";
    private static final String TAB_MOREAPP="moreapp";
    private static final String TAB_MESSAGE="message";
    
    /**
     * SettingActivity returns this code after logout; onActivityResult then finishes this
     * activity.
     */
    public static final int RESULT_FINISH_CODE = 100;
    public static final int RESULT_REFRESH = 0x17;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surrounding);
		
        bindview();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		
		//练习
		TabHost.TabSpec tsCatalog = tabHost.newTabSpec(TAB_PRACTISE);
		// The indicators are plain text labels; the radio group is the visible navigation, so
		// these only name the tabs.
		tsCatalog.setIndicator(TAB_PRACTISE);
		// Each tab's content is a separate activity embedded in this one; practise, contest and
		// message all load CatalogActivity.
		tsCatalog.setContent(new Intent(this, CatalogActivity.class));
		
		//收藏
		TabHost.TabSpec tsFavorite = tabHost.newTabSpec(TAB_FAVORITE);
		tsFavorite.setIndicator(TAB_FAVORITE);
		tsFavorite.setContent(new Intent(this, FavoritesActivity.class));
		
		//竞赛
		TabHost.TabSpec tsContest = tabHost.newTabSpec(TAB_CONTEST);
		tsContest.setIndicator(TAB_CONTEST);
		tsContest.setContent(new Intent(this, CatalogActivity.class));
		
		//更多应用
		TabHost.TabSpec tsMoreApp = tabHost.newTabSpec(TAB_MOREAPP);
		tsMoreApp.setIndicator(TAB_MOREAPP);
		tsMoreApp.setContent(new Intent(this, MoreAppActivity.class));
		
		//消息
		TabHost.TabSpec tsMessage = tabHost.newTabSpec(TAB_MESSAGE);
		tsMessage.setIndicator(TAB_MESSAGE);
		tsMessage.setContent(new Intent(this, CatalogActivity.class));
		
		
		// The order of addTab gives indices 0 to 4. onCheckedChanged maps a button's child index
		// straight onto these, so the third child (index 2) selects the contest tab.
		tabHost.addTab(tsCatalog);
		tabHost.addTab(tsFavorite);
		tabHost.addTab(tsContest);
		tabHost.addTab(tsMoreApp);
		tabHost.addTab(tsMessage);
	
	}
	
    private void bindview () {
    	mRadioGroup=(RadioGroup)this.findViewById(R.id.tab_radiogroup);
        mRbPractise=(RadioButton)findViewById(R.id.tab_practise);
        mRbFavorite=(RadioButton)findViewById(R.id.tab_favorite);
        mRbContest=(RadioButton)findViewById(R.id.tab_contest);
        mRbMoreApp=(RadioButton)findViewById(R.id.tab_moreapp);
        mRbMessage=(RadioButton)findViewById(R.id.tab_message);
        
        mBtnSubmit=(Button)findViewById(R.id.bt_submit);
        mBtnSet=(Button)findViewById(R.id.bt_more);
        mBtnCourseSelect=(Button)findViewById(R.id.bt_course);
        // The course button is made visible only in packet mode; otherwise it keeps its visibility
        // from the layout.
        if(Config.isPacket())mBtnCourseSelect.setVisibility(View.VISIBLE);
        
        mBtnSubmit.setOnClickListener(this);
        mBtnSet.setOnClickListener(this);
        mBtnCourseSelect.setOnClickListener(this);
        mRbPractise.setOnCheckedChangeListener(this);
        mRbFavorite.setOnCheckedChangeListener(this);
        mRbContest.setOnCheckedChangeListener(this);
        mRbMoreApp.setOnCheckedChangeListener(this);
        mRbMessage.setOnCheckedChangeListener(this);
        
       
        
    }
	/**
	 * 自定义的tab头 
	 */
	@SuppressWarnings("unused")
	private View createIndicator(int image){
    	View view = getLayoutInflater().inflate(R.layout.surrounding_navi_item, null);
    	ImageView imageView = (ImageView)view.findViewById(R.id.surrounding_navi_item_iv);
    	imageView.setBackgroundDrawable(getResources().getDrawable(image));
    	return view;
    }
	
	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching buttons also fires the callback for the one being unchecked, with false; only
		// the newly checked button acts.
		if(isChecked){
			Log.v("mainsurrounding", ""+mRadioGroup.indexOfChild(buttonView));
			// indexOfChild counts every child of the group, so any non-button child placed before
			// the buttons would shift the tab index.
			tabHost.setCurrentTab(mRadioGroup.indexOfChild(buttonView));
		}
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_more:
			// Started for a result so that the logout code from SettingActivity reaches
			// onActivityResult.
			startActivityForResult(new Intent(MainSurroundingActivity.this, SettingActivity.class), 0);
			break;
		case R.id.bt_submit:
			startActivity(new Intent(MainSurroundingActivity.this, SubmitActivity.class));
			break;
		case R.id.bt_course:
			// Results from course selection other than RESULT_FINISH_CODE are ignored here.
			startActivityForResult(new Intent(MainSurroundingActivity.this, CourseSelectActivity.class), 0);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_FINISH_CODE) {
			finish();
		}
	}
}
