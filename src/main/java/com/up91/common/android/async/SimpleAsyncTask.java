/*
 * Runs onLoad on the AsyncTask background thread and turns any exception it throws into a stored
 * message. Back on the UI thread, onPostExecute passes that message to onHandleError, or passes
 * the result to onUI when no message was stored. A Loading is kept only when the constructor is
 * asked to show it; it then gets p() in onPreExecute and v() after either branch.
 */
package com.up91.common.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.helper.ToastHelper;

/**
 * 便捷封装后台线程处理的Task<br>
 * 封装Loading的逻辑。<br>
 * 默认处理Exception、IOException。
 * 
 * @param <Params>
 * @param <Result>
 * @param <Progress>
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Context mContext;
    private String mErrorMsg;
    private Loading mLoading;

    public SimpleAsyncTask(ILoading loading) {
        // Without the flag no Loading is kept, so p() and v() are never called.
        this(loading, false);
    }

    public SimpleAsyncTask(ILoading loading, boolean showLoading) {
        mContext = loading.getLoadingContext();

        if (showLoading) {
            mLoading = loading.getLoading();
        }
    }

    /**
     * 后台操作
     * 
     * @param params
     * @return
     * @throws Exception
     */
    protected abstract Result onLoad(Params... params) throws Exception;

    /**
     * 异常信息的处理，这里表示直接window上显示Toast
     */
    protected void onHandleError(String msg) {
        ToastHelper.toast(mContext, msg);
    }

    /**
     * UI控件展现
     */
    protected abstract void onUI(Result result);

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onPreExecute() {
        if (mLoading != null) mLoading.p();
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = onLoad(params);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message crosses to the UI thread. An exception without a message is told
            // with OperationFailException's, so it still reaches onHandleError.
            mErrorMsg = e.getMessage() != null ? e.getMessage() : new OperationFailException().getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        // A failed onLoad leaves the result null, so the stored message decides the branch rather
        // than the result; a null result from a successful onLoad still reaches onUI.
        if (mErrorMsg != null) {
            onHandleError(mErrorMsg);
        } else {
            onUI(result);
        }

        if (mLoading != null) mLoading.v();
    }
}
