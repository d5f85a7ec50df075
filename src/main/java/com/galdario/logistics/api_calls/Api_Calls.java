/*
 * Sends form fields to the server: each public method builds its own name-value list and hands it,
 * with an endpoint name, to post, which appends that name to ConstantValue.serverUrl and runs the
 * request on a new DefaultHttpClient. Callers get the raw response, so they must check it for null
 * and read its body themselves.
 */
package com.galdario.logistics.api_calls;

import android.util.Log;

import com.galdario.logistics.utils.ConstantValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Api_Calls {

	public HttpResponse send_device_token(String device_token) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_token", device_token));
		return post("send_device_token", nameValuePairs);
	}

	public HttpResponse send_url_id(String message, String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("message", message));
		nameValuePairs.add(new BasicNameValuePair("url", url));
		return post("send_url_id", nameValuePairs);
	}

	// null when the server can't be reached
	private HttpResponse post(String path, List<NameValuePair> nameValuePairs) {
		try {
			HttpPost httpPost = new HttpPost(ConstantValue.serverUrl + path);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			return new DefaultHttpClient().execute(httpPost);
		} catch (IOException e) {
			// Only IOException is caught; a serverUrl that is not a valid URI makes the HttpPost
			// constructor throw out of this method instead.
			Log.i("Api_Calls", path + ": " + e.toString());
			return null;
		}
	}
}
