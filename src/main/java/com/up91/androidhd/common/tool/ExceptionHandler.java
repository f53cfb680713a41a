/*
 * Turns an exception into a message for the user, logging the exception's message first; a null
 * exception gives the unknown-error text.
 */
package com.up91.androidhd.common.tool;

import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.SysException;
import com.up91.common.android.helper.L;

public class ExceptionHandler {
    static String TAG = "ExceptionHandler";

    public static String parseExceptionInfo(Exception e) {
        if (e != null)
            L.e(TAG, e.getMessage() + "");
        else
            return "未知错误";
        // SysException and BizException give their own message. Otherwise the class name is
        // searched for ClientProtocolException or IOException, which give a connection error text,
        // then for JSONException, which gives a data error text; anything else gives the
        // unknown-error text.
        return (e instanceof SysException) ? e.getMessage() : (e instanceof BizException) ? e
                .getMessage() : e.getClass().getName()
                .indexOf("ClientProtocolException") >= 0 ? "服务器连接错误,请稍后重试"
                : (e.getClass().getName().indexOf("IOException") >= 0 ? "服务器连接错误,请稍后重试"
                        : (e.getClass().getName().indexOf("JSONException") >= 0 ? "获取数据错误,请稍后重试"
                                : "未知错误"));
    }
}
