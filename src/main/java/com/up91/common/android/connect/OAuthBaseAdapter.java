/*
 * Plugs OAuth-style access tokens into UpHttpClientHelper through its two listener hooks. Before a
 * request is built, onPrepareRequest adds the token stored by authorize as a parameter. After a
 * response body is read, onResponseEntityObtained first runs the listener the helper held when
 * this adapter was built. Then, if notifyAccessTokenExpired has been called, it asks the subclass
 * to renew the token and, on success, sends the same request again. The expired flag and the
 * detection flag are state shared between these calls.
 */
package com.up91.common.android.connect;

import android.text.TextUtils;

import com.up91.common.android.helper.L;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * {@link UpHttpClientHelper}适配器。用于适配Http请求的OAuth档的授权体系
 */
public abstract class OAuthBaseAdapter implements UpHttpClientHelper.OnPrepareRequestListener,
        UpHttpClientHelper.OnResponseEntityObtainedListener {

    private String mAccessToken;

    private UpHttpClientHelper mUpHttpClientHelper;
    /**
     * Captured once in the constructor, so a listener set on the helper later is not seen here; it
     * stays null with the no-argument constructor.
     */
    private UpHttpClientHelper.OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;

    // 访问令牌是否已过期
    private boolean mIsAccessTokenExpired;

    // 是否需要检测访问令牌已过期
    private boolean mDoesDetectAccessTokenExpired = true;

    /**
     * 请求令牌字段名 <br>
     * 如"oauth_token"
     * 
     * @return
     */
    protected abstract String getAccessTokenFieldName();

    /**
     * 是否是无效令牌
     */
    public void notifyAccessTokenExpired() {
        mIsAccessTokenExpired = true;
    }

    /**
     * 使用过期的令牌换取新令牌
     * 
     * @param expiredToken
     *            过期的访问令牌
     * @return 是否更新成功
     */
    protected abstract boolean onRenewAccessToken(String expiredToken);

    /**
     * 执行授权并返回访问令牌
     * 
     * @return
     */
    protected abstract String onAuthorize();

    /**
     * 获取关联的{@link UpHttpClientHelper}
     * 
     * @return
     */
    public UpHttpClientHelper getUpHttpClientHelper() {
        return mUpHttpClientHelper;
    }

    /**
     * OAuth档的步骤：请求令牌->授权令牌->交换访问令牌->携带访问令牌访问<br>
     * 该方法用于请求令牌的授取，验证，交换，更新<br>
     * 使用模板方法设计模式
     * 
     * @return 新的访问令牌,请保存||缓存该令牌，否则你要在次调用该方法
     */
    public String authorize() {
        final String newToken = onAuthorize();
        // This stored token is what onPrepareRequest adds; until authorize runs, requests go out
        // without it.
        mAccessToken = newToken;

        return newToken;
    }

    public OAuthBaseAdapter() {
    }

    public OAuthBaseAdapter(UpHttpClientHelper upHttpClientHelper) {
        mUpHttpClientHelper = upHttpClientHelper;
        mOnResponseEntityObtainedListener = upHttpClientHelper.getOnResponseEntityObtainedListener();
    }

    @Override
    public void onPrepareRequest(HttpClient httpClient, Verb verb, String command, Params params) {
        if (!TextUtils.isEmpty(mAccessToken)) {
            params.put(getAccessTokenFieldName(), mAccessToken);
        }
    }

    @Override
    public String onResponseEntityObtained(String entity, UpHttpClientHelper upHttpClient, HttpClient httpClient,
            HttpUriRequest request) {
        L.i("!!!!!!msg", "onResponseEntityObtained");
        String msg = entity;
        // The helper's own listener runs first and its result is the value returned, unless an
        // expired token is renewed below: then the request is sent again and its answer returned.
        if (mOnResponseEntityObtainedListener != null) {
            msg = mOnResponseEntityObtainedListener.onResponseEntityObtained(entity, upHttpClient, httpClient, request);
        }

        if (mDoesDetectAccessTokenExpired && mIsAccessTokenExpired) {
            // A failed renewal leaves the flag set, so the next response handled here tries again.
            mIsAccessTokenExpired = !renewAccessToken(mAccessToken);
            if (!mIsAccessTokenExpired) {
                msg = upHttpClient.sendRequest(httpClient, request);
            }
        }

        return msg;
    }

    /**
     * 更新accessToken
     */
    private boolean renewAccessToken(String oldAccessToken) {
        // Detection is off while onRenewAccessToken runs. Any response this adapter handles during
        // the renewal, such as one for a renewal request sent through the same helper, therefore
        // does not start a nested renewal.
        mDoesDetectAccessTokenExpired = false;
        final boolean isSucc = onRenewAccessToken(oldAccessToken);
        mDoesDetectAccessTokenExpired = true;

        return isSucc;
    }
}
