/*
 * Shows a message in a short-duration toast for the given context.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
