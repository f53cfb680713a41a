/*
 * Obtains and renews OAuth access tokens for the stored username and password through the helper
 * given to the constructor. onAuthorize posts a password grant and returns the access_token field
 * of the JSON reply. onRenewAccessToken posts to the renewal endpoint and reports the reply's
 * Result flag. Both tag their request with header fields built from HeaderParams plus the
 * username. The setters change the credentials used by the next authorization.
 */
package com.up91.androidhd.common.connect;

import android.text.TextUtils;

import com.up91.androidhd.common.config.Config;
import com.up91.common.android.connect.OAuthBaseAdapter;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.connect.Verb;
import com.up91.common.android.exception.NullDataException;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthAdapter extends OAuthBaseAdapter {
	private String mUsername;
	private String mPassword;

	public OAuthAdapter(UpHttpClientHelper upHttpClientHelper, String username,
			String password) {
		super(upHttpClientHelper);
		mUsername = username;
		mPassword = password;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	protected String getAccessTokenFieldName() {
		return "accessToken";
	}

	@Override
	protected String onAuthorize() {
		Params params = new Params();
		params.put("client_id", 1);
		params.put("client_secret", Config.CONSUMER_SECRET);
		params.put("grant_type", "password");
		params.put("username", mUsername);
		params.put("password", mPassword);

		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.login);
		headerParams.put("Action", HeaderParams.Action.login);
		headerParams.put("value", mUsername);

		String json = getUpHttpClientHelper().doRequest(Verb.POST,
				Config.RAW_API + "/oauth2/access_token", params, headerParams);
		// A reply that cannot be parsed, a missing access_token field and an empty token all end
		// in NullDataException, so callers never receive an unusable token.
		String accessToken = null;
		try {
			accessToken = new JSONObject(json).getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(accessToken)) {
			throw new NullDataException();
		}
		return accessToken;
	}

	@Override
	protected boolean onRenewAccessToken(String accessToken) {
		// Starts false, so an unparsable reply or a missing or non-boolean Result reports failure
		// instead of throwing.
		boolean isSucc = false;
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.login);
		headerParams.put("Action", HeaderParams.Action._continue);
		headerParams.put("value", mUsername);
		String json = getUpHttpClientHelper().doRequest(Verb.POST,
				Config.RAW_API + "/oauth2/renewal", null, headerParams);
		try {
			isSucc = new JSONObject(json).getBoolean("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucc;
	}
}
