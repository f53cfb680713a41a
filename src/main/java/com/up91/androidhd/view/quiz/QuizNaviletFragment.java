/*
 * Inflates a two-button navigation bar and forwards each button click to an INavi callback as PREV
 * or NEXT. Clicks made before setNaviImpl is called are dropped.
 */
package com.up91.androidhd.view.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.up91.androidhd.c1632.R;

/**
 * 描述:题目导航栏<br/>
 */
public class QuizNaviletFragment extends Fragment implements View.OnClickListener {

	private INavi mINavi;
	
	/**
	 * 导航接口, 定义实现
	 * @param implementsINavi
	 */
	public void setNaviImpl(INavi implementsINavi) {
		this.mINavi = implementsINavi;
	}
	
	public static enum NaviOper{
		PREV,
		NEXT
	}
	
	/**
	 * 值传递接口
	 * 
	 */
	public static interface INavi {
		/**
		 * Receives the clicked view and the direction it stands for.
		 */
		void navi(View oper, NaviOper naviOper);
	}
	
	private Button mBtnPrev;

	private Button mBtnNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz_navilet, container, false);
		initView(view);
		setListener();
		return view;
	}

	private void setListener() {
		mBtnPrev.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	private void initView(View view) {
		mBtnPrev = (Button) view.findViewById(R.id.quiz_navilet_prev);
		mBtnNext = (Button) view.findViewById(R.id.quiz_navilet_next);
	}

	@Override
	public void onClick(View v) {
		if(mINavi != null){
			
			// Only the two buttons register this listener, so their clicks get a direction; any
			// other view id would pass null.
			NaviOper naviOper = null;
			
			switch (v.getId()) {
			case R.id.quiz_navilet_prev:
				naviOper = NaviOper.PREV;
				break;
			case R.id.quiz_navilet_next:
				naviOper = NaviOper.NEXT;
				break;
			}
			mINavi.navi(v, naviOper);
		}
	}
}
