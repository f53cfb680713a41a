/*
 * Shows the current question as a list, with a web-view header for a group's shared stem and a
 * footer holding the submit button. Question ids arrive from the control fragment. Each question
 * is taken from an in-memory cache or fetched by a loader, then cached, rendered and reported to
 * loaded listeners. Answering time is measured from rendering, minus time the fragment spent
 * paused, and is sent with the answer by an async task while submitted listeners are notified at
 * once. The mode from the activity decides whether the submit area appears and how the adapter
 * renders rows.
 */
package com.up91.androidhd.view.quiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.SimpleLoader;
import com.up91.androidhd.common.exception.IllegalAnswerException;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.domain.quiz.QuizType;
import com.up91.androidhd.view.catalog.CatalogActivity;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.cache.MemCache;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class QuizBodyFragment extends Fragment implements QuizActivity.OnModeChangeListener, QuizCtrlFragment.OnQuestionLoadListener,
		QuizCtrlFragment.OnClearCacheListener, LoaderManager.LoaderCallbacks<Quiz>, View.OnClickListener {
	private final String TAG = toString();
	/**
	 * The id lives in the activity's support LoaderManager, so one loader is reused for every
	 * question.
	 */
	private static final int LOADER_INDEX = 0;
	private static final int QUESTION_CACHE_SIZE = 1000;
	/**
	 * Keyed by question id and bounded at 1000 entries; emptied by onClearCache.
	 */
	private ICache<Integer, Quiz> mQuestionCache = new MemCache<Integer, Quiz>(QUESTION_CACHE_SIZE, null);
	private Button mBtnSubmit;
	private Quiz mCurrQuestion;
	private long mCurrQuestionStartTime;// 当前题目开始计时的时间（开始显示时间）
	private long mLastRestTime;// 最后一次休息的时间（先pause再resume）
	private long mAccumulatedRestTime;// 累积的休息时间（总共所有休息的时间累加）

	private ListView mAreaQuizBody;
	private View mAreaSubmit;
	private WebView mWVGroupQuestionBody;
	private QuestionSimpleLoader mQuestionLoader;
	private QuizBodyListAdapter mQuizBodyListAdapter;
	private List<OnQuestionLoadedListener> mOnQuestionLoadedListeners = new ArrayList<OnQuestionLoadedListener>();

	private List<OnAnswerSubmittedListener> mOnAnswerSubmittedListeners = new ArrayList<OnAnswerSubmittedListener>();

	private int mQuizMode = QuizMode.TEST;// 当前做题模式

	public void registerOnQuestionLoadedListener(OnQuestionLoadedListener listener) {
		mOnQuestionLoadedListeners.add(listener);
	}

	public void registerOnAnswerSubmitted(OnAnswerSubmittedListener onAnswerSubmitListener) {
		mOnAnswerSubmittedListeners.add(onAnswerSubmitListener);
	}

	private void notifyOnQuestionLoaded(Quiz question) {
		if (mOnQuestionLoadedListeners != null) {
			for (OnQuestionLoadedListener listener : mOnQuestionLoadedListeners) {
				listener.onQuestionLoaded(question);
			}
		}
	}

	private void notifyOnAnswerSubmitted(Quiz question) {
		if (mOnAnswerSubmittedListeners != null) {
			for (OnAnswerSubmittedListener listener : mOnAnswerSubmittedListeners) {
				listener.onAnswerSubmitted(question);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz_body, container, false);
		initView(view, inflater);
		return view;
	}

	private void initView(View view, LayoutInflater inflater) {
		mAreaQuizBody = (ListView) view.findViewById(R.id.quiz_body);

		mAreaSubmit = inflater.inflate(R.layout.quiz_body_footer, null);
		View header = inflater.inflate(R.layout.quiz_body_header, null);
		mWVGroupQuestionBody = (WebView) header.findViewById(R.id.wv_quiz_complexbody);

		// Header and footer are added here, before the adapter is set in onActivityCreated, which
		// older ListView versions require.
		mAreaQuizBody.addHeaderView(header);
		mAreaQuizBody.addFooterView(mAreaSubmit);

		mBtnSubmit = (Button) mAreaSubmit.findViewById(R.id.btn_quiz_submit);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts with no data; handleLoaded supplies each question through setData.
		mQuizBodyListAdapter = new QuizBodyListAdapter(getActivity(), null);
		mAreaQuizBody.setAdapter(mQuizBodyListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_quiz_submit:
			try {
				// Builds the answer from the user's input; an IllegalAnswerException is shown as a
				// toast and nothing is submitted.
				mCurrQuestion.genActualAnswer();
			} catch (IllegalAnswerException e) {
				e.printStackTrace();
				ToastHelper.toast(getActivity(), e.getMessage());
				return;
			}
			// Redraws first so the list and submit area reflect the generated answer, then
			// submits.
			refresh();
			submitAnswer(mCurrQuestion);
			break;
		}
	}

	private void submitAnswer(Quiz question) {
		// Example: rendered at 10000 ms, paused at 20000, resumed at 50000 and submitted at 60000
		// gives (60000 - 10000 - 30000) / 1000 = 20 s; integer division drops any remainder.
		long secondElapse = (SystemClock.elapsedRealtime() - mCurrQuestionStartTime - mAccumulatedRestTime) / 1000;
		L.i(TAG, "做题时间:" + secondElapse + "s");
		// No loading indicator is shown, and listeners are notified immediately rather than after
		// the server replies.
		new SubmitAnswerTask((ILoading) getActivity(), false, question).execute(secondElapse);
		notifyOnAnswerSubmitted(question);
	}

	@Override
	public void onPause() {
		super.onPause();
		mLastRestTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onResume() {
		super.onResume();
		long now = SystemClock.elapsedRealtime();
		// Adds the time since the last onPause, or since rendering if handleLoaded ran after that
		// pause.
		mAccumulatedRestTime += now - mLastRestTime;
	}

	@Override
	public void onModeChange(int lastMode) {
		mQuizMode = lastMode;
		refresh();
	}

	@Override
	public void onQuestionLoad(List<Integer> questionIds, int currIndex) {
		// currIndex must be a valid index into questionIds.
		loadQuestion(questionIds.get(currIndex));
	}

	private void loadQuestion(int questionId) {
		// A cache hit renders synchronously; a miss renders later from onLoadFinished.
		Quiz question = mQuestionCache.get(questionId);
		if (question != null) {
			handleLoaded(question);
		} else {
			LoaderManager loaderMan = getActivity().getSupportLoaderManager();
			Loader<Quiz> loader = loaderMan.getLoader(LOADER_INDEX);
			if (loader == null) {
				loader = loaderMan.initLoader(LOADER_INDEX, null, this);
			}
			// The cast relies on the loader under LOADER_INDEX having come from onCreateLoader.
			// The id is set and the loader reset before startLoading, so it fetches the new
			// question.
			mQuestionLoader = (QuestionSimpleLoader) loader;
			mQuestionLoader.setQuestionId(questionId);
			mQuestionLoader.reset();
			mQuestionLoader.startLoading();
		}
	}

	private void handleLoaded(Quiz question) {
		mCurrQuestion = question;

		// 50 为题组类型，需要显示题组的公共题干
		if (QuizType.GROUP == question.getBaseQuestionType()) {
			// Only group questions show the shared stem; other types hide the header with GONE, so
			// it takes no space.
			mWVGroupQuestionBody.setVisibility(View.VISIBLE);

			WebSettings webSettings = mWVGroupQuestionBody.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDefaultFontSize(WebViewConst.WEB_FONT_SIZE);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWVGroupQuestionBody.loadDataWithBaseURL(null, question.getComplexBody(), WebViewConst.MimeType, WebViewConst.Encoding, null);
		} else {
			mWVGroupQuestionBody.setVisibility(View.GONE);
		}

		// Adapter data and mode are updated and listeners told before the timer is reset, so time
		// spent in listeners does not count toward answering time.
		mQuizBodyListAdapter.setData(question);

		refresh();

		L.i(TAG, "questionId: " + question.getId());

		notifyOnQuestionLoaded(question);

		// 记录开始做题的时间，假设题目一加载时就展示给用户了
		mCurrQuestionStartTime = SystemClock.elapsedRealtime();
		// 计算做题时间，会减去休息的时间
		// 所以手动初始化最后休息时间为开始加载问题的时间
		mLastRestTime = mCurrQuestionStartTime;
		mAccumulatedRestTime = 0;
	}

	private void refresh() {
		// Does nothing until a question has been rendered.
		if (mCurrQuestion != null) {
			mAreaSubmit.setVisibility(isSubmitVisible(mCurrQuestion) ? View.VISIBLE : View.GONE);

			mQuizBodyListAdapter.setMode(mQuizMode);
			mQuizBodyListAdapter.notifyDataSetChanged();

			mAreaQuizBody.invalidate();
		}
	}

	private boolean isSubmitVisible(Quiz question) {
		// Example: TEST mode with an unanswered question shows submit; BROWSE or an answered
		// question hides it.
		return QuizMode.BROWSE != mQuizMode && !question.hasAnswered();
	}

	@Override
	public Loader<Quiz> onCreateLoader(int id, Bundle args) {
		return new QuestionSimpleLoader(getActivity(), mAreaQuizBody);
	}

	@Override
	public void onLoadFinished(Loader<Quiz> loader, Quiz question) {
		// A null result is neither cached nor shown, so the previous question stays on screen.
		if (question != null) {
			mQuestionCache.put(question.getId(), question);
			handleLoaded(question);
		}
	}

	@Override
	public void onLoaderReset(Loader<Quiz> loader) {
	}

	@Override
	public void onClearCache() {
		// After this, every id is fetched through the loader again.
		mQuestionCache.clear();
	}

	/**
	 * Static, so it keeps no reference to the fragment; loadData fetches whichever id was last
	 * set.
	 */
	private static class QuestionSimpleLoader extends SimpleLoader<Quiz> {
		private int questionId;

		public QuestionSimpleLoader(Context context, View hintHolder) {
			super(context, hintHolder);
		}

		public void setQuestionId(int questionId) {
			this.questionId = questionId;
		}

		@Override
		protected Quiz loadData() throws Exception {
			return Quiz.loadQuestion(questionId);
		}
	}

	private class SubmitAnswerTask extends SimpleAsyncTask<Long, Void, int[]> {
		private Quiz question;

		public SubmitAnswerTask(ILoading context, boolean showLoading, Quiz question) {
			super(context, showLoading);
			this.question = question;
		}

		@Override
		protected int[] onLoad(Long... params) throws Exception {
			long costSeconds = params[0];
			return question.submit(costSeconds);
		}

		@Override
		protected void onUI(int[] result) {
			// The int[] result is not read; a finished submit only marks the catalog statistics as
			// changed.
			CatalogActivity.sHasCatalogStatisticsChanged = true;
		}

	}

	/**
	 * Called after each question is rendered, for listeners registered through
	 * registerOnQuestionLoadedListener.
	 */
	public interface OnQuestionLoadedListener {
		void onQuestionLoaded(Quiz question);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.i(toString(), "onDetach");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.i(toString(), "onAttach");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.i(toString(), "onDestroy");
	}

}
