/*
 * Queries an HTTPS discovery endpoint with a device id, and optionally a package name and a hashed
 * signature, then turns the JSON reply into a DiscoResult. Failures are not thrown: they come back
 * as a DiscoResult with error set, and gone or forbidden flagged for HTTP 410 or 403. ResolveTask
 * calls it with only a device id and uses the domain.
 */
package com.evriza.capptain.android.service;

import com.evriza.capptain.HashUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMPP Disco client {@link #resolve(String,String,String)} method.
 *
 */
public final class XmppDisco {
	public static final class DiscoResult {
		public String domain;
		public String hostname;
		public int port;
		public String serviceDomain;
		public Exception error;
		public boolean forbidden;
		public boolean gone;
		public String appId;
		DiscoResult(String domain, String hostname, int port, String serviceDomain, final String appId) {
			this.domain=domain;
			this.hostname=hostname;
			this.port=port;
			this.serviceDomain=serviceDomain;
			this.appId=appId;
		}
		DiscoResult(Exception error) {
			this.error=error;
		}
	}

	public static DiscoResult resolve(final String deviceId, final String packageName, final String signature) {
		final HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		String url = "https://api.prod.service.example/xmpp-disco?deviceid="+encodeParam(deviceId);
		// Null optional parameters are left out of the query; a null device id is still sent, as
		// the text "null" from String.valueOf.
		if(packageName!=null)
			url += "&packageName="+encodeParam(packageName);
		if(signature!=null)
			url += "&hashedSignature="+encodeParam(HashUtil.hash(signature));
		final HttpGet get = new HttpGet(url);
		ResponseHandler<String> responseHandler=new BasicResponseHandler();
		String response;
		try {
			// BasicResponseHandler returns the body for 2xx statuses and otherwise throws
			// HttpResponseException carrying the status code checked below.
			response = httpClient.execute(get, responseHandler);
		} catch (HttpResponseException e) {
			DiscoResult dr = new DiscoResult(e);
			switch (e.getStatusCode()) {
			case 410:
				dr.gone = true;
				break;
			case 403:
				dr.forbidden = true;
				break;
			}
			return dr;
		} catch (IOException e) {
			// Return exception
			return new DiscoResult(e);
		}	finally	{
			// Runs on every path, so each call's client is shut down after its single request.
			httpClient.getConnectionManager().shutdown();
		}
		if (response == null)
			return new DiscoResult(new Exception("null returned"));
		try {
			// Parse and return
			final JSONObject map = new JSONObject(response);
			// appid must be in the reply only when a package name was sent; a missing key or a
			// non-integer port yields a JSONException result.
			return new DiscoResult(map.getString("domain"), map.getString("hostname"), map.getInt("port"), map.getString("serviceDomain"), packageName == null ? null : map.getString("appid"));
		} catch (JSONException e) {
			// Return exception
			return new DiscoResult(e);
		}
	}

	private static String encodeParam(final String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
