/*
 * Sends a single form-encoded HTTP POST when run is called and reports the outcome through
 * HttpCallback. The constructor keeps the URL, field map, action code, id and callback. run builds
 * the request with Apache HttpClient, collects the full response body as a string, and calls
 * onResponse with the same action and id it was given. Everything happens on the thread that calls
 * run, which blocks until the exchange ends or fails.
 */
package com.ixnevik.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostRequestAddPlace implements Runnable {
	private HttpCallback cb;
	private String urlstring;
	private int action;
	private boolean isException = false;
	/**
	 * Connection timeout in milliseconds, here 500 seconds.
	 */
	private static final int TIMEOUT = 500000;

	private String _id = "0";

	public HttpPostRequestAddPlace(String urlstring,
			HashMap<String, String> params2, int action,
			HttpCallback cb, String _id) {
		this._id = _id;
		this.urlstring = urlstring;
		this.cb = cb;
		this.action = action;
		this.params = params2;
		this.isException = false;

	}

	/**
	 * Null means no form entity is attached to the POST.
	 */
	private HashMap<String, String> params = null;

	@Override
	public void run() {

		HttpClient httpclient = new DefaultHttpClient();
		String response = null;

		HttpPost httppost = new HttpPost(this.urlstring);
		InputStream is = null;

		try {

			if (this.params != null) {
				List<NameValuePair> paramList = new ArrayList<NameValuePair>(
						this.params.size());
				Set<String> keySet = params.keySet();
				// One BasicNameValuePair per map key, in HashMap order.
				for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
					String k = i.next();
					paramList.add(new BasicNameValuePair(k, params.get(k)));
				}
				httppost.setEntity(new UrlEncodedFormEntity(paramList));
			}
			Log.e("", "urlstring ==> " + urlstring);
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity resEntity = httpResponse.getEntity();
			is = resEntity.getContent();

			int nBytesRead;
			// The stream is drained 1000 bytes at a time until read returns -1, collecting
			// everything in baos.
			byte[] b = new byte[1000];

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			/**
			 * loop for read all binary data.
			 * */
			while ((nBytesRead = is.read(b)) != -1) {
				baos.write(b, 0, nBytesRead);
			}
			// Bytes become text using the platform default charset.
			response = new String(baos.toByteArray());

			/**
			 * Close buffer.
			 * */
			baos.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.isException = true;
		} catch (IOException e) {
			e.printStackTrace();
			this.isException = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.isException = true;
		} finally {
			// The stream is closed even when the request failed, and an error on close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// response stays null whenever an exception was caught, so onResponse then receives null
		// data with isException true.
		if (response != null) {
			this.cb.onResponse(response.toString(), this.action,
					this.isException, this._id);
		} else {
			this.cb.onResponse(null, this.action, this.isException,this._id);
		}
	}

}
