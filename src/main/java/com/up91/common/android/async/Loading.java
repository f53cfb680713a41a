/*
 * Counts pending work with a progress dialog: p shows it for the first pending call, and v hides
 * it when the count returns to zero.
 */
package com.up91.common.android.async;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 计数的加载提示：p()多于v()时显示，相等时隐藏。
 */
public class Loading {

    private final Context mContext;
    private ProgressDialog mDialog;
    private int mCount;

    public Loading(Context context) {
        mContext = context;
    }

    public void p() {
        // The post-increment tests the old count, so only the step from 0 to 1 shows the dialog.
        // The dialog is made once, cannot be cancelled, and is reused after that.
        if (mCount++ == 0) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(mContext);
                mDialog.setCancelable(false);
            }
            mDialog.show();
        }
    }

    public void v() {
        // A v call at zero is ignored, so the count never goes negative.
        if (mCount > 0 && --mCount == 0) {
            mDialog.dismiss();
        }
    }
}
