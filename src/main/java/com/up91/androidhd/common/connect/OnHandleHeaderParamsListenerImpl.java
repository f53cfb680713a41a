/*
 * Fills the analytics header map of each outgoing request with platform, course, app version,
 * channel, network type, OS version, device ID and app ID. Package and device values are read
 * once, in the static initializer on first use of the class, from the application instance. The
 * course ID and network type are read fresh on every call.
 */
package com.up91.androidhd.common.connect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.common.android.connect.NetUtil;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.UpHttpClientHelper;

import org.apache.http.client.HttpClient;

public class OnHandleHeaderParamsListenerImpl implements
		UpHttpClientHelper.OnHandleHeaderParamsListener {
	private final static String sOS_Version = "Android " + Build.VERSION.RELEASE;
	private static int sVersionCode;
	private static String sChannel;
	private static String sIMEI;
	static {
		Context ctx = UPApp.getInstance();
		// 版本号
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo pi = manager.getPackageInfo(ctx.getPackageName(), 0);
			sVersionCode = pi.versionCode;
			ApplicationInfo appInfo = manager.getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Without meta-data the channel stays null. It is also null, with a zero version code,
			// when the package lookup fails.
			if (appInfo.metaData != null) {
				// 渠道
				sChannel = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		sIMEI = telephonyManager.getDeviceId();
	}

	@Override
	public void onHandleHeaderParams(HttpClient httpClient, Params headerParams) {
		httpClient.getParams().setParameter("ty-analytics", headerParams);
		headerParams.put("Platcode", Config.ORIGIN);
		// 课程ID
		int courseId = Course.getCurrID();
		headerParams.put("CourseId", courseId);
		headerParams.put("VersionCode", sVersionCode);
		headerParams.put("Channel", sChannel);
		if (NetUtil.getCunnConnType() != null) {
			// Codes sent are 1 for Wi-Fi, 2 for mobile and 0 for any other connection type; with
			// no connection type the NetType field is left out entirely.
			int netType = 0;
			switch (NetUtil.getCunnConnType()) {
			case WIFI:
				netType = 1;
				break;
			case MOBILE:
				netType = 2;
				break;
			default:
				break;
			}
			headerParams.put("NetType", netType);
		}
		headerParams.put("OsVersion", sOS_Version);
		headerParams.put("Imei", sIMEI);
		headerParams.put("AppId", Config.APP_ID);
	}
}
