/*
 * Sends one HTTP GET or POST per call and returns the response body as a string. doRequest creates
 * a fresh HttpClient with the stored timeouts and the current APN proxy, and builds the request
 * after OnPrepareRequestListener has had a chance to add parameters. sendRequest then executes it,
 * reads the body, checks for status 200 and hands the body to OnResponseEntityObtainedListener.
 * doGet and doPost differ from doRequest only in resolving the method name through getApiUrl. The
 * listeners and timeouts are instance state read on every call, so a change applies to the next
 * request.
 */
package com.up91.common.android.connect;

import android.util.Pair;

import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.helper.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 1.Get/Post请求封装
 * 2.封装了授权的操作 
 */
public abstract class UpHttpClientHelper{

	/**
	 * Both timeouts are in milliseconds: 10 seconds to read, 5 seconds to connect.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_CONN_TIMEOUT = 5 * 1000;
	
	/**
	 * Built from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	private int mDefaultReadTimeout = DEFAULT_READ_TIMEOUT, mDefaultConnTimeout = DEFAULT_CONN_TIMEOUT;
	/**
	 * When true, sendRequest rejects any status other than 200 after reading the body;
	 * checkStatusCodeOrNot(false) lets such bodies through to the listener.
	 */
	private boolean mCheckStatusCodeOrNot = true;
    
    /**
     * 得到接口的完整地址
     * @return
     */
    protected abstract String getApiUrl(String methodName);
    
    protected void setDefaultConnTimeout(int defaultConnTimeout) {
    	mDefaultConnTimeout = defaultConnTimeout;
    }
    
    protected void setDefaultReadTimeout(int defaultReadTimeout) {
    	mDefaultReadTimeout = defaultReadTimeout;
    }
    
    public UpHttpClientHelper() {
		L.d(TAG,"build over");
	}

    /**
     * 请求发送前对请求参数进行处理
     */
    public interface OnPrepareRequestListener {
    	void onPrepareRequest(final HttpClient httpClient,final Verb verb, final String request, final Params params);
    }
    
    private OnPrepareRequestListener mOnPrepareRequestListener;
    protected void setOnPrepareRequestListener(OnPrepareRequestListener onPrepareRequestListener) {
		this.mOnPrepareRequestListener = onPrepareRequestListener;
	}
    public OnPrepareRequestListener getOnPrepareRequestListener() {
    	return mOnPrepareRequestListener;
    }
    
    /**
     * 处理请求的Header
     */
    public interface OnHandleHeaderParamsListener {
    	void onHandleHeaderParams(final HttpClient httpClient,final Params params);
    }
    private OnHandleHeaderParamsListener mOnHandleHeaderParamsListener;
    
    protected void setOnHandleHeaderParamsListener(OnHandleHeaderParamsListener onHandleHeaderParamsListener) {
		this.mOnHandleHeaderParamsListener = onHandleHeaderParamsListener;
	}

    public OnHandleHeaderParamsListener getOnHandleHeaderParamsListener() {
    	return mOnHandleHeaderParamsListener;
    }
    
	public interface OnResponseEntityObtainedListener {
		/**
		 * 在oauth处理之前执行
		 * @param entity
		 * @param upHttpClient
		 * @param request
		 * @return
		 */
		String onResponseEntityObtained(String entity, UpHttpClientHelper upHttpClient, HttpClient httpClient, final HttpUriRequest request);
	}
	
	private OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;
	protected void setOnResponseEntityObtainedListener(OnResponseEntityObtainedListener onResponseEntityObtainedListener) {
		this.mOnResponseEntityObtainedListener = onResponseEntityObtainedListener;
	}
	
	/**
	 * only for {@link OnResponseEntityObtainedListener}
	 * @return
	 */
	public OnResponseEntityObtainedListener getOnResponseEntityObtainedListener() {
		return mOnResponseEntityObtainedListener;
	}
	
    /**
     * 设置状态码判断标志。用于是否检测请求返回的状态码不为200的
     * @param needCheck
     */
    public void checkStatusCodeOrNot(boolean needCheck) {
    	mCheckStatusCodeOrNot = needCheck;
    }
	
	/**
	 * The shorter overloads pass null header params, so the header listener is not called for
	 * them.
	 */
	public String doGet(String apiMethod, Params params) {
		return doGet(apiMethod, params, null);
	}
	
	public String doPost(String apiMethod, Params params) {
		return doPost(apiMethod, params, null);
	}
	
	/**
	 * Get方式执行请求
	 * 
	 * @param methodName
	 *            请求接口的方法（包括data前面的所有path部分）
	 * @param params
	 *            请求参数
	 * @param headerParams
	 *            消息头部带的参数（HttpParams有很多参数，好多控制的 东西，自定义可以在第一个params执行。）
	 * @return 请求响应的内容
	 */
	public String doGet(String methodName, Params params, Params headerParams) {
		// getApiUrl turns the method name into the full address; doRequest expects that address
		// already built.
		return doRequest(Verb.GET, getApiUrl(methodName), params, headerParams);
	}
	
	/**
	 * Post方式执行请求
	 * 
	 * @param methodName
	 *            请求接口的方法（包括data前面的所有path部分）
	 * @param params
	 *            请求参数
	 * @param headerParams
	 *            消息头部带的参数（HttpParams有很多参数，好多控制的 东西，自定义可以在第一个params执行。）
	 * @return 请求响应的内容
	 */
	public String doPost(String methodName, Params params, Params headerParams) {
		return doRequest(Verb.POST, getApiUrl(methodName), params, headerParams);
	}
	
	/**
	 * 执行请求
	 * 
	 * @param verb
	 *            GET，POST方法
	 * @param request
	 *            请求接口（完整的接口和参数）
	 * @return 请求响应的内容
	 */
	public String doRequest(Verb verb, String request, Params params) {
		return doRequest(verb, request, params, null);
	}
	
	/**
	 * 执行请求
	 * 
	 * @param verb
	 *            GET，POST方法
	 * @param command
	 *            请求接口（完整的接口和参数）
	 * @param params
	 *            请求参数
	 * @param headerParams
	 *            消息头部带的参数（HttpParams有很多参数，好多控制的 东西，自定义可以在第一个params执行。）
	 * @return 请求响应的内容
	 */
	public String doRequest(Verb verb, String command,Params params, Params headerParams) {
		// The order matters: the prepare listener receives the client created first, and
		// sendRequest needs both that same client and the built request.
		HttpClient httpClient = initHttpClient(headerParams);
		HttpUriRequest requestData = prepareRequest(httpClient, verb, command, params);
		return sendRequest(httpClient, requestData);
	}
	/**
	 * 初始化httpclient
	 * @param headerParams
	 * @return
	 */
	protected HttpClient initHttpClient(Params headerParams) {
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, mDefaultConnTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, mDefaultReadTimeout);

		// 初始化代理 并设置代理
		final DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// A proxy is set only when the current APN reports an IP, and its port comes from the same
		// APN.
		APNType apn = NetUtil.getCunnAPN();
		if (apn.getIp() != null) {
			HttpHost proxy = new HttpHost(apn.getIp(), apn.getPort());
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}

		// Header params are applied only through the listener; with no listener set they are
		// ignored.
		if (null != headerParams && null != mOnHandleHeaderParamsListener) {
			mOnHandleHeaderParamsListener.onHandleHeaderParams(httpClient, headerParams);
		}
		return httpClient;
	}
	/**
	 * 根据request地址，换上参数
	 * @param httpClient
	 * @param verb
	 * @param command
	 * @param params
	 * @return
	 */
	protected HttpUriRequest prepareRequest(final HttpClient httpClient, final Verb verb, final String command, Params params) {
		// An empty Params stands in for null so the prepare listener always has a list to add to,
		// such as an access token.
		if (null == params) {
			params = new Params();
		}
		
        // The listener runs before the URL and the form body are built, so anything it adds is
        // sent with the request.
        if (null != mOnPrepareRequestListener) {
        	mOnPrepareRequestListener.onPrepareRequest(httpClient, verb, command, params);
        }
        
        String fullRequest = params.appendToUrl(command);
		HttpUriRequest request = null;

		switch (verb) {
		case GET:
			request = new HttpGet(fullRequest);
			break;
		case POST:
			// POST uses the bare command and puts the params in a UTF-8 form-encoded body instead,
			// e.g. a=1&b=2, while fullRequest with its query string is still what gets logged
			// below.
			request = new HttpPost(command);
			
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			for (Pair<String, ?> pair : params) {
				nvp.add(new BasicNameValuePair(pair.first, String.valueOf(pair.second)));
			}
			
			UrlEncodedFormEntity entity = null;
			try {
				// 把待提交的参数转码后作为请求体添加到请求中
				entity = new UrlEncodedFormEntity(nvp, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			((HttpPost) request).setEntity(entity);
			break;
		default:
			// Any Verb other than GET or POST ends here.
			throw new IllegalStateException("neither get nor post");
		}
		
		L.i("Request URL", fullRequest);
		return request;
	}
	
	protected String sendRequest(HttpClient httpClient, HttpUriRequest request) {
		BufferedReader reader = null;
		HttpResponse response;
		StringBuilder responseBody;
		try {
			// 执行提交
			response = httpClient.execute(request);
			HttpEntity resEntity = response.getEntity();
			InputStream inputStream = resEntity.getContent();
			// The reader uses the platform default charset, and readLine drops line breaks, so a
			// body with the two lines "a" and "b" comes back as "ab".
			reader = new BufferedReader(new InputStreamReader(inputStream));

			responseBody = new StringBuilder();
			String line;
			// 将结果取出来
			while ((line = reader.readLine()) != null) {
				responseBody.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures surface as NetworkException, which this method throws without declaring
			// it.
			throw new NetworkException(e);
		} catch (RuntimeException e) {
			// A runtime failure aborts the request so its connection is released before the
			// exception is rethrown.
			request.abort();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			
		// The status is checked only after the whole body has been read, and a rejected body is
		// dropped.
		if (mCheckStatusCodeOrNot 
				&& HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
			throw new NetworkException();
		}
		
		String entity = responseBody.toString();
		L.i("Response", entity);
		// This is the hook OAuthBaseAdapter fills. Its result, not the raw body, is what gets
		// returned, and that adapter may call sendRequest again from inside it.
		if (null != mOnResponseEntityObtainedListener) {
			entity = mOnResponseEntityObtainedListener.onResponseEntityObtained(entity, this, httpClient, request);
		}
		
		return entity;
	}
}
