/*
 * Adds an OAuth adapter to the HTTP helper. init must run before any request, because it registers
 * the adapter both to prepare each request and to handle each response entity.
 */
package com.up91.common.android.connect;

/**
 * 使用OAuth授权的{@link UpHttpClientHelper}：授权适配器负责给请求加上访问令牌，并处理令牌过期。
 */
public abstract class UpOAuthHttpClientHelper extends UpHttpClientHelper {

    private OAuthBaseAdapter mOAuthAdapter;

    /**
     * 把适配器设为请求预处理和响应处理的监听器
     */
    public void init(OAuthBaseAdapter oAuthAdapter) {
        mOAuthAdapter = oAuthAdapter;
        setOnPrepareRequestListener(oAuthAdapter);
        setOnResponseEntityObtainedListener(oAuthAdapter);
    }

    public OAuthBaseAdapter getOAuthAdapter() {
        return mOAuthAdapter;
    }
}
