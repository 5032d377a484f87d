/*
 * Sends HTTP GET and POST requests through one shared, thread-safe connection pool that is
 * configured once when the class loads. The static block sets the parameters (stale checking,
 * 20-second connect and read timeouts, redirects followed, a user agent from RelayUtil) and
 * registers plain and TLS schemes on their default ports. get and both post overloads build the
 * final URL with query parameters and attach an optional body and headers. They then hand off to
 * executeRequest, which wraps the shared manager in a new client for each call. Failures come back
 * as a null response rather than an exception, so callers must check for null.
 */
package com.samsung.android.scloud.auth.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	/**
	 * Shared by the connection manager and by every client created in executeRequest.
	 */
	public static final HttpParams HTTP_PARAMS;
	public static final ThreadSafeClientConnManager HTTP_CONNECTION_MANAGER;

	/**
	 * Used in milliseconds for both the connect timeout and the socket read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;// 20s


	static {
		HttpParams params = new BasicHttpParams();
		// Stale checking tests a pooled connection before it is reused, since the pool keeps
		// connections open between calls.
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		HttpClientParams.setRedirecting(params, true);

		// Read once at class load, so every request carries the same model and build string.
		HttpProtocolParams.setUserAgent(params, RelayUtil.getUserAgent());

		HTTP_PARAMS = params;

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// Set the manager with the parameters and set schemes
		HTTP_CONNECTION_MANAGER = new ThreadSafeClientConnManager(HTTP_PARAMS, schemeRegistry);
	}

	public static HttpResponse get(String url, Map<String, String> paramMap) {
		// Unlike post, this passes paramMap on even when it is null; how a null map is handled is
		// left to UriTool.
		String realURL = UriTool.addUrlParameters(url, paramMap);
		HttpGet request = new HttpGet(realURL);
		return executeRequest(request);
	}

	public static HttpResponse post(String url, String payload, Map<String, String> paramMap, String contentType) {
		LOG.i(TAG, "post(String url, String payload, Map<String, String> params, String contentType)");
		LOG.d(TAG, "post - " + url + "\nPayload : " + payload);
		// A null paramMap leaves the URL unchanged.
		String realURL = (paramMap != null) ? UriTool.addUrlParameters(url, paramMap) : url;
		HttpPost request = new HttpPost(realURL);
		if(payload != null) {
			try {
				// With no charset argument, StringEntity uses the library's default charset; if
				// encoding fails, the request is still sent, without a body.
				StringEntity strEntity = new StringEntity(payload);	              
				strEntity.setContentType(contentType);
				request.setEntity(strEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return executeRequest(request);
	}

	public static HttpResponse post(String url, Map<String, String> header, String payload, Map<String, String> paramMap, String contentType) {
		LOG.i(TAG, "post(String url, Map<String, String> header, String payload, Map<String, String> params, String contentType)");
		LOG.d(TAG, "post - " + url + "\nPayload : " + payload + "\nHeader : " + String.valueOf(header) + "\nParameters : " + String.valueOf(paramMap));
		String realURL = (paramMap != null) ? UriTool.addUrlParameters(url, paramMap) : url;
		HttpPost request = new HttpPost(realURL);
		// The try also covers the headers, so an encoding failure on the body skips every header,
		// yet the request is still sent.
		try {
			if(payload != null) 
			{                
				StringEntity strEntity = new StringEntity(payload);
				strEntity.setContentType(contentType);
				request.setEntity(strEntity);
			}
			if (header != null) 
			{
				for(String key : header.keySet()){
					// setHeader replaces any earlier header of the same name, so each key yields
					// exactly one header.
					request.setHeader(key, header.get(key));
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return executeRequest(request);
	}

	/**
	 * Logs protocol, I/O and illegal-state errors and returns null for each, so the caller cannot
	 * tell these cases apart.
	 */
	private static HttpResponse executeRequest(HttpUriRequest request) {
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = null;
		try {
			LOG.i(TAG, "executeRequest(HttpUriRequest request)");
			LOG.d(TAG, request.hashCode() + " : " + request.getURI());
			// Creating a client per call is cheap because connections live in the shared manager;
			// the client itself is not closed here.
			httpClient = new DefaultHttpClient(HTTP_CONNECTION_MANAGER, HTTP_PARAMS);
			// The response is returned unconsumed; its entity holds the pooled connection until
			// the caller reads or releases it.
			httpResponse = httpClient.execute(request);
			LOG.d(TAG, request.hashCode() + " : " + httpResponse.getStatusLine());

		}catch(ClientProtocolException e) {
			LOG.e(TAG, request.hashCode() + " : " , e);
			return null;
		} catch (IOException e) {
			LOG.e(TAG, request.hashCode() + " : ", e);
			return null;
		} catch (IllegalStateException e) {
			LOG.f(TAG, request.hashCode() + " : IllegalStateException");
			LOG.e(TAG, request.hashCode() + " : ", e);
			return null;
		} finally {
			// Runs on success and failure alike, dropping pooled connections whose keep-alive has
			// expired.
			HTTP_CONNECTION_MANAGER.closeExpiredConnections();
		}
		return httpResponse;
	}
}
