/*
 * No session or error data is recorded or sent, unlike the real SDK.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's MobclickAgent, which is an outside service and not rebuilt
 * here. It only has the calls the app makes, and each does nothing.
 */
public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
