/*
 * Shows the most recent practice record, its root catalog name and time, and reopens it in
 * QuizActivity on tap. The text is filled only when update is called, which must come after
 * onCreateView, from the static RecentRec data. A tap does nothing while RecentRec.hasRec() is
 * false.
 */
package com.up91.androidhd.view.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.view.quiz.QuizActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class RecentRecFragment extends Fragment implements View.OnClickListener{
	
	private TextView mTVTitle;
	private TextView mTVRecordTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recent_record, null);
		mTVTitle = (TextView) v.findViewById(R.id.tv_root_catalog_title);
		mTVRecordTime = (TextView) v.findViewById(R.id.tv_recent_record_time);
		v.findViewById(R.id.area_recent_record_onclick).setOnClickListener(this);
		return v;
	}
	
	public void update() {
		mTVTitle.setText(RecentRec.getRootCatalogName());
		mTVRecordTime.setText(format(RecentRec.getTime()));
	}
	
	/**
	 * A new formatter is built on each call, using the default locale and time zone; millisecond
	 * time becomes text such as "yyyy-MM-dd HH:mm".
	 */
	private String format(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm"); 
		return formatter.format(new Date(time)); 
	}

	@Override
	public void onClick(View v) {
		if (RecentRec.hasRec()) {
			Intent intent = new Intent();
			// This intent carries from_record rather than the catalog_id extra that
			// NonRootCatalogFragment sends to the same activity.
			intent.putExtra("from_record", true);
			intent.setClass(getActivity(), QuizActivity.class);
			getActivity().startActivityForResult(intent, 0);
		}
	}

 
}
