/*
 * Sends HTTP requests with the Apache HttpClient. sendRequest posts form parameters and decodes
 * the reply as UTF-8, and checkForPayAppUpdate is the same POST. retrieveFromServer GETs raw
 * bytes. All of them go through execute, which builds a new client for each call, with 15 s
 * timeouts and the system proxy when UtilTool reports one.
 */
package com.belvitro.iqoo.payment.network;

import android.content.Context;

import com.belvitro.iqoo.payment.util.UtilTool;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 与支付服务器通信，有系统代理时经代理连接
 */
public class NetworkRequestAgent {
	/**
	 * Milliseconds, used both for connecting and for each socket read; a read times out after 15 s
	 * with no data, not after 15 s in total.
	 */
	private static final int HTTP_TIMEOUT = 15000;

	private Context context;

	public NetworkRequestAgent(Context context) {
		this.context = context;
	}

	/**
	 * 以表单POST参数，返回响应内容
	 */
	public String sendRequest(String url, NameValuePair... params) throws IOException {
		HttpPost post = new HttpPost(url);
		// Parameters are form-encoded as UTF-8; no parameters posts an empty body.
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));
		return new String(execute(post), "UTF-8");
	}

	/**
	 * 向支付插件的更新服务器查询新版本
	 */
	public String checkForPayAppUpdate(String url, NameValuePair[] params) throws IOException {
		return sendRequest(url, params);
	}

	/**
	 * GET服务器内容
	 */
	public byte[] retrieveFromServer(String uri) throws IOException {
		return execute(new HttpGet(uri));
	}

	private byte[] execute(HttpUriRequest request) throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		// The proxy is looked up on every request, so a changed proxy applies from the next call;
		// null means a direct connection.
		ProxyConfig proxy = UtilTool.detectNetworkProxy(context);
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxy.getAddress(), proxy.getPort()));
		}
		try {
			// The status code is not checked: the body of an error reply is returned like any
			// other. The whole entity is read into memory before the finally block runs.
			return EntityUtils.toByteArray(client.execute(request).getEntity());
		} finally {
			// Each call owns its client, so shutting its connection manager down in finally
			// releases the connections after success and after failure.
			client.getConnectionManager().shutdown();
		}
	}
}
