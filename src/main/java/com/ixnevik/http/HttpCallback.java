package com.ixnevik.http;

public interface HttpCallback {

	 /**
	  * data is null on failure, and _id is the one the request was given.
	  */
	 void onResponse(String data, int action, boolean isException, String _id);
}
