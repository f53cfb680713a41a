/*
 * Unwraps the JSON envelope of every server response and returns its Data field when Code is 0. An
 * expired-token code notifies the OAuth adapter set through setOAuthAdapter and yields null. Any
 * other code raises BizException carrying the Message text, and an unparsable envelope becomes
 * NetworkException.
 */
package com.up91.androidhd.common.connect;

import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NetworkException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class OnResponseEntityObtainedListenerOAuthImpl implements
		UpHttpClientHelper.OnResponseEntityObtainedListener {
	private static final int CODE_NORMAL = 0;
	private static final int CODE_ACCESS_TOKEN_EXPIRED = 10000;
	private OAuthAdapter mOAuthAdapter;
	public void setOAuthAdapter(OAuthAdapter oAuthAdapter) {
		mOAuthAdapter = oAuthAdapter;
	}

	@Override
	public String onResponseEntityObtained(String responseEntity,
			UpHttpClientHelper upHttpClientHelper, HttpClient httpClient,
			HttpUriRequest request) {
		String data = null;
		try {
			JSONObject jObj = new JSONObject(responseEntity);
			int code = jObj.getInt("Code");
			switch (code) {
			case CODE_NORMAL:
				data = jObj.getString("Data");
				break;
			// With no adapter set yet, the expiry is dropped silently and the caller still gets
			// null data.
			case CODE_ACCESS_TOKEN_EXPIRED:
				if (mOAuthAdapter != null) {
					mOAuthAdapter.notifyAccessTokenExpired();
				}
				break;
			default:
				throw new BizException(jObj.optString("Message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new NetworkException();
		}
		return data;
	}
}
