/*
 * Logging wrapper that drops info and debug output unless the app is debuggable; errors always
 * log. Until init runs, sDebug stays true and every level logs.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志工具。调试版输出所有级别，发布版只输出错误。
 */
public final class L {

    private static boolean sDebug = true;

    private L() {
    }

    public static void init(Context context) {
        // Reads the manifest's debuggable flag from the app info; any context of the app gives the
        // same answer.
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void i(String tag, String msg) {
        if (sDebug) Log.i(tag, msg);
    }

    public static void i(Class<?> clz, String msg) {
        i(clz.getSimpleName(), msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
