/*
 * Shows the current course name as a header. In packet builds (Config.isPacket) it also shows a
 * selector icon that opens CourseSelectActivity. onCourseChanged and update both re-read
 * Course.getCurrName(), so the title follows course switches; both need onCreateView to have run
 * first, because mTVTitle is set only there.
 */
package com.up91.androidhd.view.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.view.CourseSelectActivity;

public class CourseTitleFragment extends Fragment implements View.OnClickListener, Course.OnCourseChangedListener{
	
	private TextView mTVTitle;
	private ImageView mTitleIV;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here: the fragment manager adds the returned view to its container.
		View v = inflater.inflate(R.layout.course_title, container, false);
		mTVTitle = (TextView) v.findViewById(R.id.tv_course_title);
		mTVTitle.setText(Course.getCurrName());
		
		// mTitleIV is assigned and given a click listener only in this branch, so onClick can only
		// ever see the selector icon's id.
		if (Config.isPacket()) {
			mTitleIV = (ImageView) v.findViewById(R.id.iv_course_selector);
			mTitleIV.setVisibility(View.VISIBLE);
			mTitleIV.setOnClickListener(this);
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_course_selector:
			Intent intent = new Intent();
			intent.setClass(getActivity(), CourseSelectActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onCourseChanged() {
		mTVTitle.setText(Course.getCurrName());
	}
	
	public void update() {
		onCourseChanged();
	}

}
