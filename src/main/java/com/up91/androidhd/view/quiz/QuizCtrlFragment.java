/*
 * Drives one quiz session from a control bar. It loads the question ids, moves a current index
 * through them with previous and next, shows the position and a running clock, and reports each
 * move to the registered question-load listeners. init sets where the questions come from and must
 * run before loadQuestionIds, and the listener setters touch the views, so onCreateView must have
 * run first. onAnswerSubmitted tallies finished and wrong ids, which quit turns into a summary
 * dialog whose buttons continue, finish, or restart on the wrong questions only. Until the load
 * task finishes, the id list is null, and navigation, the favor toggle and quit all read it.
 */
package com.up91.androidhd.view.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class QuizCtrlFragment extends Fragment implements View.OnClickListener,
        DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener,
        QuizActivity.OnModeChangeListener,
        QuizNaviletFragment.INavi, OnAnswerSubmittedListener,
        QuizActivity.OnQuitListener {

    /** Const */
    public static final String TAG = "QuizCtrlFragment";

    /** View */
    private Button mBtnReturn;
    private Button mBtnPrev;
    private Button mBtnNext;
    private ToggleButton mTBtnModeSwitcher;
    private ToggleButton mTBtnFavorStateSwitcher;
    private TextView mTVIndex;
    private Chronometer mChronometer;

    /** Other */
    private List<OnQuestionLoadListener> mOnQuestionLoadListeners = new ArrayList<OnQuestionLoadListener>();
    /**
     * A single listener; it also receives the favor toggle as its controller when set.
     */
    private OnFavorHandleListener mOnFavorHandleListener;
    private List<OnClearCacheListener> mOnClearCacheListeners = new ArrayList<OnClearCacheListener>();
    /**
     * One entry per submitted answer; wrong ones also go into the error list, which the redo
     * option turns into the new question list.
     */
    private List<Integer> mFinishedQuestionIds = new ArrayList<Integer>();
    private List<Integer> mErrorQuestionIds = new ArrayList<Integer>();

    /** State */
    private int mCurrIndex;
    /**
     * Null until the load task delivers it; replaced by the wrong ids when the user chooses to
     * redo them.
     */
    private List<Integer> mQuestionIds;
    private boolean mIsFromFav;
    private boolean mIsFromRecentRec;
    private int mCatalogId;
    /**
     * elapsedRealtime at the last pause, used by onResume to push the clock base past the paused
     * time.
     */
    private long mLastRestTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_ctrl, container, false);

        initView(v);
        setListener();

        return v;
    }

    private void initView(View v) {
        mBtnReturn = (Button) v.findViewById(R.id.quiz_ctrl_return);
        mBtnPrev = (Button) v.findViewById(R.id.quiz_ctrl_prev);
        mBtnNext = (Button) v.findViewById(R.id.quiz_ctrl_next);
        mTBtnModeSwitcher = (ToggleButton) v
                .findViewById(R.id.quiz_ctrl_mode_switcher);
        mTBtnFavorStateSwitcher = (ToggleButton) v
                .findViewById(R.id.quiz_ctrl_fav);
        mTVIndex = (TextView) v.findViewById(R.id.quiz_ctrl_index);
        mChronometer = (Chronometer) v.findViewById(R.id.quiz_ctrl_chronometer);
    }

    private void setListener() {
        mBtnReturn.setOnClickListener(this);
        mBtnPrev.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mTBtnFavorStateSwitcher.setOnCheckedChangeListener(this);
    }

    /**
     * Both flags are read by the load task and by the checkpoint, so they must be set before
     * loadQuestionIds; favorites take precedence if both are true.
     */
    void init(boolean isFromFav, boolean isFromRecentRec) {
        mIsFromFav = isFromFav;
        mIsFromRecentRec = isFromRecentRec;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quiz_ctrl_return:
            quit();
            break;
        case R.id.quiz_ctrl_prev:
            navi(QuizNaviletFragment.NaviOper.PREV);
            break;
        case R.id.quiz_ctrl_next:
            navi(QuizNaviletFragment.NaviOper.NEXT);
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.quiz_ctrl_fav:
            if (mOnFavorHandleListener != null) {
                // Passes the id at the current index, so it relies on the ids having been loaded.
                mOnFavorHandleListener.onFavorHandle(buttonView, isChecked,
                        mQuestionIds.get(mCurrIndex));
            }
            break;
        }
    }

    private void navi(QuizNaviletFragment.NaviOper naviOper) {
        // Example: with 10 questions at index 9, NEXT asks for 10, updateIndex refuses it with a
        // toast, and no listener is notified.
        int index = 0;
        switch (naviOper) {
        case PREV:
            index = mCurrIndex - 1;
            break;
        case NEXT:
            index = mCurrIndex + 1;
            break;
        }
        if (updateIndex(index)) {
            notifyQuestionLoad(index);
        }
    }

    @Override
    public void navi(View v, QuizNaviletFragment.NaviOper naviOper) {
        navi(naviOper);
    }

    /**
     * The caller supplies the mode toggle's listener; this fragment only reads the toggle's
     * checked state in getMode.
     */
    void setModeSwitcherOnCheckedChanged(CompoundButton.OnCheckedChangeListener listener) {
        mTBtnModeSwitcher.setOnCheckedChangeListener(listener);
    }

    /**
     * 注册一个“题目切换”事件监听器
     */
    void registerOnQuestionLoadListener(OnQuestionLoadListener listener) {
        mOnQuestionLoadListeners.add(listener);
    }

    /**
     * 设置一个关于收藏标志的监听器, 并把收藏开关交给它控制.
     */
    void setOnFavorHandleListener(OnFavorHandleListener listener) {
        mOnFavorHandleListener = listener;
        // The listener gets the favor toggle itself so it can set its state for each question.
        listener.setController(mTBtnFavorStateSwitcher);
    }

    /**
     * 注册一个“清除缓存”事件监听器; 注册对象可以是 Fragment, 此监听器由于“重做错题”而可能会被调用;
     */
    void registerOnClearCacheListener(OnClearCacheListener listener) {
        mOnClearCacheListeners.add(listener);
    }

    void disable() {
        mTBtnModeSwitcher.setEnabled(false);
        mTBtnFavorStateSwitcher.setEnabled(false);
        mBtnPrev.setEnabled(false);
        mBtnNext.setEnabled(false);
    }

    void enable() {
        mTBtnModeSwitcher.setEnabled(true);
        mTBtnFavorStateSwitcher.setEnabled(true);
        mBtnPrev.setEnabled(true);
        mBtnNext.setEnabled(true);
    }

    /**
     * 更新索引
     */
    private boolean updateIndex(int index) {
        boolean ret = false;
        // Out-of-range requests keep the current index and only show a toast; callers notify
        // listeners only when this returns true.
        if (index < 0) {
            ToastHelper.toast(getActivity(), "已经是第一题");
        } else if (index > mQuestionIds.size() - 1) {
            ToastHelper.toast(getActivity(), "已经是最后一题");
        } else {
            mCurrIndex = index;
            updateIndexView();
            ret = true;
        }
        return ret;
    }

    private void updateIndexView() {
        // Shown one-based, e.g. index 2 of 10 reads 3/10.
        mTVIndex.setText((mCurrIndex + 1) + "/" + mQuestionIds.size());
    }

    public int getMode() {
        // Checked means browse; unchecked means test.
        return mTBtnModeSwitcher.isChecked() ? QuizMode.BROWSE : QuizMode.TEST;
    }

    public boolean isFromFavor() {
        return mIsFromFav;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.up91.androidhd.view.quiz.QuizActivity.OnModeChangeListener#onModeChange
     * (int)
     */
    @Override
    public void onModeChange(int lastMode) {
        // Keeps the toggle in step with the mode the activity reports.
        mTBtnModeSwitcher.setChecked(QuizMode.BROWSE == lastMode);
        switch (lastMode) {
        case QuizMode.TEST:
            break;
        case QuizMode.BROWSE:
            break;
        }
    }

    @Override
    public void onAnswerSubmitted(Quiz question) {
        // Every wrong answer is recorded in both lists, so the error count never exceeds the
        // finished count that quit divides by.
        if (!question.isRight()) {
            mErrorQuestionIds.add(question.getId());
        }
        mFinishedQuestionIds.add(question.getId());
    }

    private void restartChronometer() {
        // Setting the base to now starts the clock from zero.
        restartChronometer(SystemClock.elapsedRealtime());
    }

    private void restartChronometer(long base) {
        mChronometer.setBase(base);
        mChronometer.start();
    }

    private void stopChronometer() {
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.stop();
    }

    public long getElapsedTime() {
        // Milliseconds since the base, which onResume moves forward by any paused time.
        return SystemClock.elapsedRealtime() - mChronometer.getBase();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping only halts the display and leaves the base in place, so the time recorded here
        // lets onResume subtract the pause.
        mLastRestTime = SystemClock.elapsedRealtime();
        mChronometer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: base 1000, paused at 5000 and resumed at 8000 gives a new base of 4000, so the
        // elapsed time is still 4000, as it was at the pause.
        long now = SystemClock.elapsedRealtime();
        long accumulatedRestTime = now - mLastRestTime;
        long newBase = mChronometer.getBase() + accumulatedRestTime;
        restartChronometer(newBase);
    }

    private void notifyQuestionLoad(int index) {
        if (mOnQuestionLoadListeners != null) {
            for (OnQuestionLoadListener l : mOnQuestionLoadListeners) {
                l.onQuestionLoad(mQuestionIds, index);
            }
        }
    }

    private void notifyClearCache() {
        if (mOnClearCacheListeners != null) {
            for (OnClearCacheListener l : mOnClearCacheListeners) {
                l.onClearCache();
            }
        }
    }

    void loadQuestionIds(int catalogId) {
        mCatalogId = catalogId;
        // The cast requires the hosting activity to implement ILoading; true asks the task to show
        // loading while it runs.
        new GetQuestionIdsTask((ILoading) getActivity(), true)
                .execute(catalogId);
    }

    private class GetQuestionIdsTask extends
            SimpleAsyncTask<Integer, Integer, List<Integer>> {

        public GetQuestionIdsTask(ILoading context, boolean showLoading) {
            super(context, showLoading);
        }

        @Override
        protected List<Integer> onLoad(Integer... params) throws Exception {
            Integer catalogId = params[0];
            // Favorites come first; otherwise a resumed recent record loads the whole catalog;
            // otherwise the catalog scope is used.
            return mIsFromFav ? Catalog.getFavorQuestionIds(catalogId, -1)
                    : (mIsFromRecentRec ? Catalog.getQuestionIdsAll(catalogId)
                    : Catalog.getQuestionIdsByCatalogScope(catalogId));
        }

        @Override
        protected void onUI(List<Integer> result) {
            // Runs after loading; the starting index is announced to the listeners and the clock
            // starts from zero.
            mQuestionIds = result;
            if (mIsFromRecentRec) {
                // A stored question that is no longer in the list resumes at the first.
                mCurrIndex = Math.max(0, mQuestionIds.indexOf(RecentRec.getQuestionId()));
            }
            // Refreshes the n/total label for the starting index.
            updateIndex(mCurrIndex);
            notifyQuestionLoad(mCurrIndex);
            restartChronometer();
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            // 如果加载失败, 这里的功能是执行返回操作
            getActivity().finish();
        }
    }

    @Override
    public void onQuit() {
        quit();
    }

    private void saveCheckPoint() {
        // Favorite sessions leave the stored checkpoint untouched; a resumed session keeps its
        // stored root catalog and bank and updates only the catalog, question and time.
        if (!mIsFromFav) {
            RecentRec.markCatalogId(mCatalogId);
            RecentRec.markQuestionId(mQuestionIds.get(mCurrIndex));
            RecentRec.markTime();
            if (!mIsFromRecentRec) {
                RecentRec.markRootCatalogName();
                RecentRec.markBankId(BankType.getCurrId());
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
        case DialogInterface.BUTTON_POSITIVE :
            // Continue: the dialog closes and the session goes on unchanged.
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // The old error list becomes the question list, so a fresh list is needed for new
            // mistakes; clearing the old one would empty the questions as well.
            mQuestionIds = mErrorQuestionIds;
            mErrorQuestionIds = new ArrayList<Integer>();
            mFinishedQuestionIds.clear();
            // The redo starts at its first wrong question, and listeners are told to clear their
            // caches before that question is loaded.
            updateIndex(0);
            notifyClearCache();
            notifyQuestionLoad(mCurrIndex);
            break;
        }
    }

    public void quit() {
        // The checkpoint is saved before any dialog, so it is stored even when the activity simply
        // finishes.
        saveCheckPoint();

        // 做了多少题，并弹出提示框;
        if (mFinishedQuestionIds.isEmpty()) {
            getActivity().finish();
        } else {
            int total = mFinishedQuestionIds.size();
            int error = mErrorQuestionIds.size();
            // Example: 8 finished with 2 wrong gives 600 / 8 = 75.0, shown as 75; total is never
            // zero here because that case finishes above.
            float percent = (total - error) * 100f / total;
            String msg = String.format(
                    "您做了 %1$d 题，做错 %2$d 题，正确率为 %3$d％", total, error,
                    (int) percent);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.finish_test);
            builder.setMessage(msg);
            
            // Continue appears only while some questions remain unfinished, and redo only when
            // there are wrong answers; finish is always offered.
            if (total < mQuestionIds.size()) {
                builder.setPositiveButton(R.string.continue_test, this);
            }
            if (error > 0) {
                builder.setNegativeButton(R.string.redo_incorrect, this);
            }
            builder.setNeutralButton(R.string.finish_test, this);
            builder.create().show();
        }
    }

    /**
     * Receives the full id list together with the index to show.
     */
    public interface OnQuestionLoadListener {
        public void onQuestionLoad(List<Integer> questionIds, int index);
    }

    public interface OnFavorHandleListener {
        public void onFavorHandle(CompoundButton buttonView, boolean isChecked,
                int questionId);

        public void setController(ToggleButton controller);
    }

    /**
     * Called when the user chooses to redo the wrong questions.
     */
    public interface OnClearCacheListener {
        public void onClearCache();
    }

}
