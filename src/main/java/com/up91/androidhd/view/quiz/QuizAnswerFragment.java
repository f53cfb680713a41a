/*
 * Controls the answer explanation panel: it is hidden in TEST mode and shown in BROWSE mode. Its
 * text is cleared when the next question starts loading and refilled when the body fragment
 * reports the loaded question. The panel is revealed once an answer is submitted.
 */
package com.up91.androidhd.view.quiz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.quiz.Quiz;

import java.util.List;

/**
 * <p>
 * 答案面板显示的逻辑接口<br>
 * <li>模式1：隐藏；模式2：显示<br>
 * <li>收到新的题目，清空上一题答案
 * </p>
 */
public class QuizAnswerFragment extends Fragment implements QuizActivity.OnModeChangeListener,
		QuizBodyFragment.OnQuestionLoadedListener, QuizCtrlFragment.OnQuestionLoadListener, OnAnswerSubmittedListener {
	private final String TAG = toString();
	private static final int HIDE = 0;
	private static final int SHOW = 1;
	private int mQuizMode = QuizMode.TEST;// 当前做题模式
	private TextView mTVAnswer;

	/**
	 * Applies visibility changes on the looper of the thread that created the fragment;
	 * onAnswerSubmitted is the only sender here, and it sends SHOW.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE:
				hideView();
				break;
			case SHOW:
				showView();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz_answer, container, false);
		intiView(view);
		return view;
	}

	private void intiView(View view) {
		mTVAnswer = (TextView) view.findViewById(R.id.quiz_answer);
	}

	@Override
	public void onModeChange(int lastMode) {
		// Other mode values change nothing on screen but are still stored.
		switch (lastMode) {
		case QuizMode.TEST:
			hideView();
			break;
		case QuizMode.BROWSE:
			showView();
			break;
		}
		mQuizMode = lastMode;
	}

	private void hideView() {
		getView().setVisibility(View.INVISIBLE);
	}

	private void showView() {
		getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onQuestionLoad(List<Integer> questionIds, int currIndex) {
		// 新题加载时不管当前模式，先清除上一题答案
		mTVAnswer.setText("");
	}

	@Override
	public void onQuestionLoaded(Quiz question) {
		// Hidden only for an unanswered question outside BROWSE; for example, TEST with an
		// answered question is shown. The explanation is set either way, so it is ready when the
		// panel appears.
		if (QuizMode.BROWSE != mQuizMode && !question.hasAnswered()) {
			hideView();
		} else {
			showView();
		}
		mTVAnswer.setText(Html.fromHtml(question.getExplanation()));
	}

	@Override
	public void onAnswerSubmitted(Quiz question) {
		// Posted through the handler, so the panel becomes visible on a later message rather than
		// inside the submit callback.
		mHandler.sendEmptyMessage(SHOW);
	}
}
