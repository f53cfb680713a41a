/*
 * Loader that lays loading, error and empty panels over a data view and switches between them as a
 * load runs. The constructor inflates the panel layout into the data view's FrameLayout parent.
 * onStartLoading shows the loading panel and forces a background load. loadInBackground calls
 * loadData and keeps any exception instead of throwing it. deliverResult first shows the data
 * view, then turns a kept exception into the error or empty panel. The retry button starts the
 * same path again.
 */
package com.up91.androidhd.common;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.exception.SysException;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;

/**
 * @说明：可以加载各种控件状态的Loader。
 */
public abstract class SimpleLoader<D> extends AsyncTaskLoader<D> implements
		View.OnClickListener {

	/**
	 * NORMAL shows the data view and hides the panel area. Each other state shows the panel area
	 * with exactly one of its children visible.
	 */
	private static enum State {
		LOADING, ERROR, EMPTY, NORMAL
	};

	/**
	 * 需要填充数据的正常状态布局。
	 */
	private View mViewNormalState;

	/**
	 * 异常状态切换要用到的控件区
	 */
	private FrameLayout mAreaRoot;

	private FrameLayout mAreaStates;
	private View mViewLoadingState;
	private View mViewErrorState;
	private Button mBtnRetry;
	private TextView mTVErrorMsg;
	private View mViewEmptyState;
	private TextView mTVEmptyMsg;

	/**
	 * Last delivered result. When it is non-null, onStartLoading re-delivers it instead of loading
	 * again.
	 */
	private D mData;
	/**
	 * Written by loadInBackground on the worker thread, then read and cleared by handleException
	 * during delivery.
	 */
	private Exception mException;

	/**
	 * 创建Loader并初始化View
	 * 
	 * @param context
	 * @param dataView
	 *            真正显示数据的控件。
	 */
	public SimpleLoader(Context context, View dataView) {
		super(context);
		this.mViewNormalState = dataView;
		initView();
	}

	public View getContainerView() {
		return mViewNormalState;
	}

	/**
	 * Preconditions: dataView must not be null, and its direct parent must be a FrameLayout. A
	 * view with no parent also fails the instanceof test and gets the IllegalStateException.
	 */
	private void initView() {
		if (mViewNormalState == null) {
			throw new IllegalArgumentException("数据容器控件不能为空");
		}
		ViewGroup parent = (ViewGroup) mViewNormalState.getParent();
		if (parent instanceof FrameLayout) {
			// The panel root and its inner state area reuse the data view's layout params, so they
			// cover the same area in the same FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewNormalState
					.getLayoutParams();
			mAreaRoot = (FrameLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.loader, null);
			parent.addView(mAreaRoot, params);

			mAreaStates = (FrameLayout) mAreaRoot
					.findViewById(R.id.loader_state);
			mAreaStates.setLayoutParams(params);

			mViewLoadingState = mAreaRoot.findViewById(R.id.loader_loading);

			mViewErrorState = mAreaRoot.findViewById(R.id.loader_error);
			mTVErrorMsg = (TextView) mAreaRoot
					.findViewById(R.id.loader_tv_errormsg);
			mBtnRetry = (Button) mAreaRoot.findViewById(R.id.loader_btn_retry);
			mBtnRetry.setOnClickListener(this);

			mViewEmptyState = mAreaRoot.findViewById(R.id.loader_empty);
			mTVEmptyMsg = (TextView) mAreaRoot.findViewById(R.id.loader_tv_empty);

		} else {
			throw new IllegalStateException("数据容器控件的直接父控件的类型必须为FrameLayout");
		}
	}

	@Override
	public void onClick(View v) {
		// A failed load delivers null and so stores null in mData. onStartLoading therefore starts
		// a fresh load rather than re-delivering the old result.
		if (v.getId() == mBtnRetry.getId()) {
			onStartLoading();
		}
	}

    /**
     * The catches are tried in order, so a type listed earlier wins over any later one it also
     * matches. For SysException and BizException, a recoverable error shows the error panel with
     * its retry button, and anything else shows the empty panel. For example, a recoverable
     * SysException puts its message in mTVErrorMsg under the error panel.
     */
    protected void handleException(){
        if(mException != null) {
            try {
                throw mException;
            } catch (SysException e) {
                changeState(e.isRecoverable() ? State.ERROR : State.EMPTY);
                TextView tip = e.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg;
                tip.setText(e.getMessage());
            } catch (NullDataException e) {
                changeState(State.EMPTY);
                mTVEmptyMsg.setText(mException.getMessage());
            } catch (OperationFailException e) {
                changeState(State.ERROR);
                mTVErrorMsg.setText(mException.getMessage());
            } catch (BizException e) {
                changeState(e.isRecoverable() ? State.ERROR : State.EMPTY);
                TextView tip = e.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg;
                tip.setText(e.getMessage());
            } catch (Exception e) {
                //最后防线：如果捕获到的异常不符合预期，则使用Toast告诉用户异常信息。
                ToastHelper.toast(getContext(), mException.getMessage());
            } finally {
                // The exception is cleared so that a later delivery, such as re-delivering cached
                // data, does not show the same failure again.
                L.i(getClass(), "" + mException.getMessage());
                mException = null;
            }
        }
    }

	private void changeState(State state) {
		// INVISIBLE rather than GONE keeps both views in the layout, and only one of the two is
		// drawn.
		if (State.NORMAL == state) {
			mAreaStates.setVisibility(View.INVISIBLE);
			mViewNormalState.setVisibility(View.VISIBLE);
		} else {
			mAreaStates.setVisibility(View.VISIBLE);
			mViewNormalState.setVisibility(View.INVISIBLE);
			switch (state) {
			case ERROR:
				makeViewVisible(mViewErrorState);
				break;
			case EMPTY:
				makeViewVisible(mViewEmptyState);
				break;
			case LOADING:
				makeViewVisible(mViewLoadingState);
				break;
			}
		}
	}

	private void makeViewVisible(View v) {
		// Every child of the state area other than v is hidden. Passing a view that is not a child
		// hides them all.
		for(int i = 0; i < mAreaStates.getChildCount(); i++) {
			View childState = mAreaStates.getChildAt(i);
			if(childState != v) {
				childState.setVisibility(View.INVISIBLE);
			} else {
				childState.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public D loadInBackground() {
		D result = null;
		// Failures are stored rather than thrown, and the result is null. The error is turned into
		// a view state later, in deliverResult. Each load starts clear, so a failure left by an
		// earlier, cancelled load is not shown over this one's result.
		mException = null;
		try {
			result = loadData();
			L.i(getClass(), "result=" + result);
		} catch (Exception e) {
			e.printStackTrace();
			mException = e;
		}
		return result;
	}

	/**
	 * AsyncTaskLoader调用的方法，重点。
	 */
	@Override
	public void deliverResult(D data) {
        // The order matters: the state is reset to NORMAL first, and handleException may then move
        // it to ERROR or EMPTY. The result is kept even when it is null.
        changeState(State.NORMAL);
        handleException();
		mData = data;
		super.deliverResult(data);
	}

	/**
	 * AsyncTaskLoader调用的方法，重点。
	 */
	@Override
	protected void onStartLoading() {
		// mData is null before the first load, after a reset and after a failed load. In each of
		// those cases a new load is started.
		if (mData != null) {
			deliverResult(mData);
		} else {
			// reset cancels any running load and clears cached data and errors, so forceLoad
			// starts clean. The state then moves from NORMAL to LOADING.
			reset();
			changeState(State.LOADING);
			forceLoad();
		}
	}

	@Override
	protected void onAbandon() {
		if(mViewNormalState != null) {
			// Takes the panel root out of the parent it was added to in initView.
			ViewGroup parent = (ViewGroup) mAreaRoot.getParent();
			parent.removeView(mAreaRoot);
		}
		super.onAbandon();
	}

	/**
	 * 取消任务，或清空之前加载过的数据，重置状态，为下一次的加载数据做准备。
	 */
	@Override
	public void reset() {
		cancelLoad();
		// Calls the parent's deliverResult directly, so this class's state handling is skipped and
		// listeners receive null. The state is then forced back to NORMAL.
		super.deliverResult(null);
		mData = null;
		mException = null;
		changeState(State.NORMAL);
		super.reset();
	}

	/**
	 * 加载数据
	 */
	protected abstract D loadData() throws Exception;

}
