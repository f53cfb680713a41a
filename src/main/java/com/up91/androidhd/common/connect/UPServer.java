/*
 * Lazily created shared HTTP client for the app's API, which installs the header and
 * response-envelope listeners and a connection timeout of 10000. authorize builds an OAuthAdapter
 * for the given credentials and wires it into the response listener so token-expiry codes reach
 * it. It then registers the adapter with the base class and runs its authorization.
 */
package com.up91.androidhd.common.connect;

import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.common.android.connect.UpOAuthHttpClientHelper;

public class UPServer extends UpOAuthHttpClientHelper {

	private static UPServer sUPServer;

	public static void init() {
		sUPServer = new UPServer();
	}

	public static UPServer getServer() {
		if (sUPServer == null) {
			init();
		}
		return sUPServer;
	}

	private OnHandleHeaderParamsListenerImpl mOnHandleHeaderParamsListenerImpl = new OnHandleHeaderParamsListenerImpl();
	private OnResponseEntityObtainedListenerOAuthImpl mOnResponseEntityObtainedListenerImpl = new OnResponseEntityObtainedListenerOAuthImpl();

	public UPServer() {
		this.setOnHandleHeaderParamsListener(mOnHandleHeaderParamsListenerImpl);
		this.setOnResponseEntityObtainedListener(mOnResponseEntityObtainedListenerImpl);
		this.setDefaultConnTimeout(10000);
	}

	@Override
	protected String getApiUrl(String command) {
		return Config.API_URL
				+ String.format(command, Course.getCurrID());
	}

	public String authorize(String username, String password) {
		OAuthAdapter oAuthAdapter = new OAuthAdapter(this, username, password);
		mOnResponseEntityObtainedListenerImpl.setOAuthAdapter(oAuthAdapter);
		init(oAuthAdapter);
		return getOAuthAdapter().authorize();
	}
}
