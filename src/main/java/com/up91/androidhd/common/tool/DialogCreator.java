/*
 * Builds a confirmation dialog with an info icon, a prompt title, the given message, a confirm
 * button that runs the listener and a cancel button with no listener. The dialog is returned
 * unshown, so callers must call show().
 */
package com.up91.androidhd.common.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.up91.androidhd.c1632.R;

public class DialogCreator {
    public static AlertDialog normalDialog(Context context, String content,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(context.getResources().getString(R.string.my_prompt));
        builder.setMessage(content);
        builder.setPositiveButton(context.getResources().getString(R.string.sure), listener);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        return builder.create();
    }
}
