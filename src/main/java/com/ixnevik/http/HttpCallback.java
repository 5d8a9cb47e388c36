package com.ixnevik.http;

public interface HttpCallback {

	 /**
	  * data is null on failure, and nUser carries the request's _id.
	  */
	 void onResponse(String data, int action, boolean isException, String nUser);
}
