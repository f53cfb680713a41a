/*
 * Asks the server for the newest version code and offers to download the app when it is newer.
 * update throttles automatic checks with a timestamp kept in shared preferences and then starts
 * CheckTask. CheckTask fetches JSON in the background and reads its VersionCode. Back on the main
 * thread, it compares that code with the installed versionCode and then opens a download dialog,
 * or shows a toast for manual checks only. Every getInstance call makes a new helper bound to the
 * given context.
 */
package com.up91.androidhd.common.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.common.android.connect.Verb;
import com.up91.common.android.helper.SPrefHelper;
import com.up91.common.android.helper.ToastHelper;

import org.json.JSONObject;

/**
 * 检查应用更新：向Config.UPDATE_URL询问最新的versionCode，比当前版本新时提示下载。
 */
public class AppUpdateHelper {

    private static final String PREF_UPDATE = "app_update";
    private static final String KEY_LAST_CHECK_TIME = "lastCheckTime";

    private final Context mContext;

    private AppUpdateHelper(Context context) {
        mContext = context;
    }

    public static AppUpdateHelper getInstance(Context context) {
        return new AppUpdateHelper(context);
    }

    /**
     * @param auto true：自动检查，每CHECK_INTERVAL最多一次，没有新版本或检查失败时不提示；
     *             false：用户手动检查，总是检查并告知结果
     */
    public void update(final boolean auto) {
        SPrefHelper sp = new SPrefHelper(mContext, PREF_UPDATE);
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, so the first automatic check always runs. Manual checks
        // skip the throttle entirely.
        if (auto && now - sp.getLong(KEY_LAST_CHECK_TIME) < Config.Update.CHECK_INTERVAL) {
            return;
        }
        // The time is stored before the request is made, so even a failed automatic check waits a
        // full interval before the next one.
        sp.put(KEY_LAST_CHECK_TIME, now);
        new CheckTask(auto).execute();
    }

    private int getCurrVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server version count as newer.
            return 0;
        }
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(mContext).setTitle(R.string.update_app_dlg_title1)
                .setMessage(R.string.update_app_dlg_msg1)
                .setPositiveButton(R.string.update_app_dlg_btn_p, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the APK link to whatever app handles viewing that URL.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(Config.Update.LATEST_VERSION_APK)));
                    }
                }).setNegativeButton(R.string.update_app_dlg_btn_n, null).show();
    }

    private class CheckTask extends AsyncTask<Void, Void, Integer> {
        private final boolean mAuto;

        CheckTask(boolean auto) {
            mAuto = auto;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String json = UPServer.getServer().doRequest(Verb.GET, Config.UPDATE_URL, null);
                return new JSONObject(json).getInt("VersionCode");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether from the network or from parsing, becomes null, and
                // onPostExecute treats null as a failed check.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer latestVersionCode) {
            // There are three outcomes: null means failure, a higher code means an update, and
            // anything else means the app is current. Automatic mode shows nothing except the
            // update dialog.
            if (latestVersionCode == null) {
                if (!mAuto) ToastHelper.toast(mContext, mContext.getString(R.string.update_app_failed));
            } else if (latestVersionCode > getCurrVersionCode()) {
                showUpdateDialog();
            } else if (!mAuto) {
                ToastHelper.toast(mContext, mContext.getString(R.string.update_app_dlg_msg2));
            }
        }
    }
}
