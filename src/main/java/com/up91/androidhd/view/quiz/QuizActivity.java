/*
 * Hosts the quiz screen and wires its fragments together: the control fragment drives question
 * loading, the body fragment reports loaded questions and submitted answers, and a view-less
 * favourite fragment receives load and favour callbacks. The current mode (TEST or BROWSE) lives
 * here and is pushed to every mode listener on each switcher change. When opened from a recent
 * record, the global bank id is swapped for the record's until finish restores it.
 */
package com.up91.androidhd.view.quiz;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.RecentRec;

import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends BaseActivity {
	private static final String TAG_QUIZ_FAVOR_FRAGMENT = "QuizFavorFragment";
	private FragmentManager mFgMan;
	private QuizFavorFragment mFgQuizFavor;
	private QuizCtrlFragment mFgQuizCtrl;
	private QuizNaviletFragment mFgQuizNavilet;
	private QuizBodyFragment mFgQuizBody;
	private QuizAnswerFragment mFgQuizAnswer;
	private QuizNotesFragment mFgQuizNotes;
	private List<OnModeChangeListener> mOnModeChangeListeners;
	private List<OnQuitListener> mOnQuitListeners;
	/**
	 * Read from the intent extras from_fav and from_record; from_record also decides the bank id
	 * and catalog id used for loading.
	 */
	private boolean mIsFromFav;
	private boolean mIsFromRecentRec;

	private int mQuestionModeType;// 题目指导模式、答案解析模式
	private int mCatalogId;// 目录

	/**
	 * True only while BankType holds the recent record's bank id instead of mOriginBankId; it
	 * makes both the save and the restore happen at most once.
	 */
	private boolean mHasBankIdTempChanged;
	private int mOriginBankId;

	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.quiz);
	}

	protected void initViews() {
	}

	protected void setFieldValues() {
		mFgMan = getSupportFragmentManager();
		mFgQuizFavor = new QuizFavorFragment();
		// Added by tag without a container, so it is not placed in the layout and only serves as a
		// listener.
		mFgMan.beginTransaction().add(mFgQuizFavor, TAG_QUIZ_FAVOR_FRAGMENT).commit();

		// onAfterCreate relies on these five fields already being set from the layout inflated in
		// onBaseCreate.
		mFgQuizCtrl = (QuizCtrlFragment) mFgMan.findFragmentById(R.id.area_quiz_ctrl);
		mFgQuizNavilet = (QuizNaviletFragment) mFgMan.findFragmentById(R.id.area_quiz_navilet);
		mFgQuizBody = (QuizBodyFragment) mFgMan.findFragmentById(R.id.area_quiz_body);
		mFgQuizAnswer = (QuizAnswerFragment) mFgMan.findFragmentById(R.id.area_quiz_answer);
		mFgQuizNotes = (QuizNotesFragment) mFgMan.findFragmentById(R.id.area_quiz_notes);
	}

	private void getIntentData() {
		// Defaults: TEST mode, catalog -1, and neither favourites nor recent record.
		mQuestionModeType = getIntent().getIntExtra("quiz_mode", QuizMode.TEST);
		mCatalogId = getIntent().getIntExtra("catalog_id", -1);
		mIsFromFav = getIntent().getBooleanExtra("from_fav", false);
		mIsFromRecentRec = getIntent().getBooleanExtra("from_record", false);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
		getIntentData();

		// 如果来自最近做题数据，则改变题库类型
		// 从最近数据进入需要特殊处理，即将当前的bankid设置为最近数据项的bankid，用于检索题目，获取题目等数据
		saveAndChangeBankType();

		registerOnQuitListener(mFgQuizCtrl);

		registerModeChanged(mFgQuizCtrl);
		registerModeChanged(mFgQuizBody);
		registerModeChanged(mFgQuizAnswer);
		registerModeChanged(mFgQuizNotes);

		mFgQuizCtrl.setModeSwitcherOnCheckedChanged(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means BROWSE and unchecked means TEST; every registered mode listener
				// then receives the new value.
				mQuestionModeType = isChecked ? QuizMode.BROWSE : QuizMode.TEST;
				notifyModeChanged();
			}
		});

		mFgQuizCtrl.init(mIsFromFav, mIsFromRecentRec);

		// Pushes the intent's initial mode to the four listeners above before any question is
		// loaded, so the first question already shows the right panels.
		notifyModeChanged();

		mFgQuizCtrl.registerOnQuestionLoadListener(mFgQuizBody);
		mFgQuizCtrl.registerOnQuestionLoadListener(mFgQuizFavor);
		mFgQuizCtrl.registerOnQuestionLoadListener(mFgQuizNotes);
		mFgQuizCtrl.registerOnQuestionLoadListener(mFgQuizAnswer);

		mFgQuizCtrl.setOnFavorHandleListener(mFgQuizFavor);
		mFgQuizCtrl.registerOnClearCacheListener(mFgQuizBody);

		mFgQuizBody.registerOnQuestionLoadedListener(mFgQuizAnswer);
		mFgQuizBody.registerOnQuestionLoadedListener(mFgQuizNotes);

		mFgQuizBody.registerOnAnswerSubmitted(mFgQuizCtrl);
		mFgQuizBody.registerOnAnswerSubmitted(mFgQuizAnswer);
		mFgQuizBody.registerOnAnswerSubmitted(mFgQuizNotes);

		mFgQuizNavilet.setNaviImpl(mFgQuizCtrl);
		// 设置所做的题目分组catalogid。
		// 从最近数据访问需要特殊处理，使用最近数据项保存的catalogid，用于检索当前题目所属分组以及刷新当前题目分组
		mFgQuizCtrl.loadQuestionIds(mIsFromRecentRec ? RecentRec.getCatalogId() : mCatalogId);
	}

	private void registerModeChanged(OnModeChangeListener listener) {
		if (mOnModeChangeListeners == null) {
			mOnModeChangeListeners = new ArrayList<OnModeChangeListener>();
		}
		mOnModeChangeListeners.add(listener);
	}

	private void registerOnQuitListener(OnQuitListener listener) {
		if (mOnQuitListeners == null) {
			mOnQuitListeners = new ArrayList<OnQuitListener>();
		}
		mOnQuitListeners.add(listener);
	}

	/**
	 * The list is created lazily in registerModeChanged (and likewise for quit listeners), so
	 * notifying requires that a listener has been registered first.
	 */
	private void notifyModeChanged() {
		for (OnModeChangeListener listener : mOnModeChangeListeners) {
			listener.onModeChange(mQuestionModeType);
		}
	}

	private void notifyQuit() {
		for (OnQuitListener listener : mOnQuitListeners) {
			listener.onQuit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			notifyQuit();
		}
		// The key still reaches the default handling, so back keeps its usual behaviour after quit
		// listeners run.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		restoreBankType();
		super.finish();
	}

	private void restoreBankType() {
		if (mHasBankIdTempChanged) {
			BankType.setCurrId(mOriginBankId);
		}
	}

	private void saveAndChangeBankType() {
		// Example: current bank 5 and record bank 8 give mOriginBankId 5, current 8 and the flag
		// set; a repeat call does nothing, so the saved 5 is not overwritten by 8.
		if (mIsFromRecentRec && !mHasBankIdTempChanged) {
			mOriginBankId = BankType.getCurrId();
			BankType.setCurrId(RecentRec.getBankId());
			mHasBankIdTempChanged = true;
		}
	}

	public interface OnModeChangeListener {
		void onModeChange(int mode);
	}

	public interface OnQuitListener {
		void onQuit();
	}
}
