/*
 * Keeps a favorite toggle button in step with whether the current question is favored, and sends
 * the user's toggles to the server. When a question loads, its state comes from a shared in-memory
 * cache or, on a miss, from a background fetch that then fills the cache. A user toggle starts a
 * background change task, which updates the cache on success and flips the button back on failure
 * or error. setController must be called before any question loads, because every state update
 * writes to that button. Ids whose state changed are tracked so onPause can tell the favorites
 * screen whether to reload.
 */
package com.up91.androidhd.view.quiz;

import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.view.FavoritesActivity;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.cache.MemCache;
import com.up91.common.android.helper.ToastHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收藏功能<br/>
 * 检查收藏状态, 切换收藏状态, 回收藏夹刷新数据
 * 
 */
public class QuizFavorFragment
		extends
		Fragment
		implements
			QuizCtrlFragment.OnQuestionLoadListener,
			QuizCtrlFragment.OnFavorHandleListener {
	public static final String TAG = "QuizFavorFragment";

	/**
	 * 收藏状态的缓存, 以题目id和状态为key/value
	 */
	private static ICache<Integer, Boolean> sFavorStateCache = new MemCache<Integer, Boolean>(
			QuizFavorFragment.FAVOR_STATE_CACHE_SIZE, null);
	/**
	 * A compile-time constant, so the cache initializer above already sees 100 even though this
	 * field is declared after it.
	 */
	private static final int FAVOR_STATE_CACHE_SIZE = 100;

	/**
	 * 收藏状态改变标记, 如果改变则在退出刷新收藏夹列表
	 */
	private Set<Integer> mFavorStateChangeFlags = new HashSet<Integer>();

	/**
	 * 设置card收藏状态标识, 设为true免解发设card收藏状态引起的onCheckedChange回调
	 */
	private boolean mDoesSkipFavorOnCheckedChanged;

	/**
	 * 题目相关的收藏状态控制器
	 */
	private ToggleButton mTBtnFavorStateSwitcher;

	@Override
	public void onQuestionLoad(List<Integer> questionIds, int currIndex) {
		// Only the current question's state is looked up; the other ids in the list are not
		// prefetched.
		loadFavorState(questionIds.get(currIndex));
	}
	
	/**
	 * 设置控制器
	 * @param tbtn
	 */
	public void setController(ToggleButton tbtn) {
		mTBtnFavorStateSwitcher = tbtn;
	}
	
	/**
	 * 收藏状态改变的回调
	 * @param buttonView the toggle button
	 * @param isChecked the checked state
	 * @param questionId the question id
	 */
	public void onFavorHandle(CompoundButton buttonView, boolean isChecked, int questionId) {
		/*
		 * 如果没有设置标识, 设置favor的控键就会有一个onCheckedChanged的回调, 就会出现递归调用, 所以先置true
		 * 当最终设置完成再置回false.
		 */
		if (!mDoesSkipFavorOnCheckedChanged) {
			// The flag is true only while setFavorState changes the button itself, so changes made
			// by code never cause a server write.
			changeFavorState(isChecked, questionId);
		}
	}

	/**
	 * 加载收藏状态
	 * 
	 * @param qid
	 */
	private void loadFavorState(int qid) {
		// 从缓存读取
		Boolean isQuestionFavored = sFavorStateCache
				.get(qid);
		// Null is a cache miss: the id was never fetched, or it was evicted from the 100-entry
		// cache.
		if (isQuestionFavored != null) {
			setFavorState(isQuestionFavored, true);
		} else { // 重新从服务器读取
			loadFavorStateFromRemote(qid);
		}
	}

	/**
	 * 设置收藏状态 控制免解是设置控键引起的onCheckChange回调或onClick回调
	 * 
	 * @param isQuestionFavored
	 */
	private void setFavorState(boolean isQuestionFavored, boolean skipFavorCall) {
		// The flag is raised around setChecked so that the checked-change callback this call
		// causes is ignored by onFavorHandle, then lowered so later user taps are handled again.
		if (skipFavorCall)
			mDoesSkipFavorOnCheckedChanged = true;

		mTBtnFavorStateSwitcher.setChecked(isQuestionFavored);

		if (skipFavorCall)
			mDoesSkipFavorOnCheckedChanged = false;
	}

	/**
	 * 从服务器加载收藏状态
	 * 
	 * @param qid
	 */
	private void loadFavorStateFromRemote(int qid) {
		// showLoading is false, so this state fetch runs without a loading indicator; the activity
		// must implement ILoading or the cast fails.
		new GetFavorStateTask((ILoading) getActivity(), false)
				.execute(qid);
	}

	/**
	 * 从服务器改变收藏状态
	 * 
	 * @param qid
	 */
	private void changeFavorState(boolean isFav, int qid) {
		new ChangeFavorStateTask((ILoading) getActivity(),
				isFav).execute(qid);
	}

	/**
	 * 收藏状态切换任务
	 * 
	 */
	private class ChangeFavorStateTask extends SimpleAsyncTask<Integer, Integer, Boolean> {
		/**
		 * The state the user asked for; on failure the button is restored to its opposite.
		 */
		private boolean isFav = true;
		private int questionId;

		public ChangeFavorStateTask(ILoading context, boolean isFav) {
			super(context);
			this.isFav = isFav;
		}

		@Override
		protected Boolean onLoad(Integer... params) throws Exception {
			// Kept in a field so onUI can update the cache and change flags for the same question.
			questionId = params[0];
			return Quiz.setFavor(isFav, questionId);
		}

		@Override
		protected void onUI(Boolean result) {
			// A null result counts as failure, so the button is rolled back and a toast is shown.
			boolean isSucc = result != null && result;
			if (isSucc) { // 如果成功改变收藏状态, 通知修收藏夹刷新数据
				notifyRefresh(questionId);
				// 重置缓存
				sFavorStateCache.put(questionId, isFav);
			} else {
				// 如果失败回滚控制器状态
				setFavorState(!isFav, true);
			}

			String favorAlias = isFav ? "收藏" : "取消收藏";
			if (!isSucc) {
				ToastHelper.toast(UPApp.getInstance(), favorAlias + "操作失败, 请重试");
			}
		}

		@Override
		protected void onHandleError(String errorMsg) {
			super.onHandleError(errorMsg);

			// 如果请求过程中失败回滚控制器状态
			setFavorState(!isFav, true);
		}

		/**
		 * Toggles membership, so an even number of successful changes leaves no entry: favoring
		 * question 7 gives {7}, and unfavoring it again gives {}, so no refresh is needed.
		 */
		private void notifyRefresh(int qid) {
			boolean hasChanged = mFavorStateChangeFlags.contains(qid);

			// 收藏/取消收藏改变收藏标志
			if (hasChanged) {
				mFavorStateChangeFlags.remove(qid);
			} else {
				mFavorStateChangeFlags.add(qid);
			}
		}
	}

	/**
	 * 收藏状态读取任务
	 */
	private class GetFavorStateTask extends SimpleAsyncTask<Integer, Void, Boolean> {
		private int questionId;

		public GetFavorStateTask(ILoading context, boolean showLoading) {
			super(context, showLoading);
		}
		
		@Override
		protected Boolean onLoad(Integer... params) throws Exception {
			questionId = params[0];
			return Quiz.isFavored(questionId);
		}
		
		@Override
		protected void onUI(Boolean result) {
			// Passes true to skip the change callback, so showing the fetched state never sends it
			// back to the server.
			setFavorState(result, true);
			sFavorStateCache.put(questionId, result);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Assigned on every pause, so an empty set also clears a refresh request left by an
		// earlier pause.
		FavoritesActivity.sNeedUpdate = !mFavorStateChangeFlags
				.isEmpty();
	}
}
