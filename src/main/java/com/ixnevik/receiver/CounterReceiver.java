/*
 * Refreshes the stored weather response of each saved city in turn, then asks the widget to
 * redraw. onReceive opens the database and, when online, starts the fetch for the row at pos;
 * updateCurrentLocationData builds the request URL and runs loadUrl on a new thread. loadUrl
 * advances pos, posts the request, checks the reply's shape, stores the raw JSON for that row and
 * then starts the next row the same way. Fetches therefore run one after another, each on its own
 * thread, sharing pos, context and the adapter.
 */
package com.ixnevik.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnevik.R;
import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterReceiver extends BroadcastReceiver {
	/**
	 * Index of the next row to fetch; reset to 0 once every row has been handled.
	 */
	private int pos = 0;
	private MainDBAdapter m_MainDBAdapter;
	
	/**
	 * Kept so worker threads can read resources and broadcast after onReceive has returned.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("", "In Receiver");
		
		this.context = context;
		
		m_MainDBAdapter = new MainDBAdapter(context);
		m_MainDBAdapter.createDatabase();
		m_MainDBAdapter.open();
		
    	if (AppUtils
				.isConnectingToInternet(context))
		{
    		// Nothing starts without stored rows or when pos is already past the last row.
    		if (m_MainDBAdapter.getAllData().size() > pos){
        		Log.e("","call city position from receiver : " + pos);
     		   updateCurrentLocationData(m_MainDBAdapter.getAllData().get(pos).getFormattedAddressId(), m_MainDBAdapter.getAllData().get(pos).getWeather_id(), m_MainDBAdapter.getAllData().get(pos).getIsCurrentLocation());
        	}
		}
	
	}
	
	private void updateCurrentLocationData(String adress, final String wId, final String isCurrentLocation) {
		String url;
		try {
			// The place text is URL-encoded with the platform default charset, so "New York"
			// becomes "New+York".
			url = AppUtils.weather_url + "?key="
					+ context.getResources().getString(R.string.weather_key)
					+ "&format=json&includelocation=yes&num_of_days=5&q="
					+ URLEncoder.encode(adress);

			// The request runs off the main thread, where onReceive is called; url is assigned
			// once, so the Runnable may capture it.
			Thread nThread = new Thread(new Runnable() {

				@Override
				public void run() {
					loadUrl(url, wId, isCurrentLocation);
				}
			});
			nThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadUrl(String urlstring, String id,
			String isCurrentLocation) {
		// pos moves on before the request, so the chain asks for the next row even when this one
		// fails; with 3 rows the calls handle 0, 1 and 2, then pos 3 ends it.
		pos++;
		boolean isException = false;
		
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(urlstring);

		InputStream inputStream = null;

		String result = null;

		try {

			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 500000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Execute the request
			HttpResponse response;

			response = httpclient.execute(httppost);

			// Get the response entity
			HttpEntity entity = response.getEntity();

			// If response entity is not null
			if (entity != null) {

				// get entity content and convert it into string

				inputStream = entity.getContent();

				// The body is copied in 1000-byte chunks and decoded with the platform default
				// charset.
				byte[] buffer = new byte[1000];

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				for (int n; (n = inputStream.read(buffer)) != -1;) {
					byteArrayOutputStream.write(buffer, 0, n);
				}

				result = new String(byteArrayOutputStream.toByteArray());
				
				byteArrayOutputStream.close();
			}
			
			
		} catch (ClientProtocolException e) {
			isException = true;
			e.printStackTrace();
		} catch (IOException e) {
			isException = true;
			e.printStackTrace();
		} catch (Exception e) {
			isException = true;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		// Parsing runs only when a body was read with no exception.
		if (result != null && !isException) {
			/*
			 * Parsing data to JSONObject
			 */
			JSONObject data_object;
			JSONObject nearest_area_object;
			JSONArray nearest_area_array;

			try {
				JSONObject jObject = new JSONObject(result);
				data_object = jObject.getJSONObject("data");
				
				
				nearest_area_array = data_object.getJSONArray("nearest_area");

				nearest_area_object = nearest_area_array.getJSONObject(0);

				// These values are read but not kept; getString throws when the area name or
				// country is missing, which skips storing this reply.
				JSONArray areaName = nearest_area_object
						.getJSONArray("areaName");
				JSONObject areaNameObj = areaName.getJSONObject(0);
				areaNameObj.getString("value");
				
				
				JSONArray country = nearest_area_object.getJSONArray("country");
				JSONObject countryObj = country.getJSONObject(0);
				countryObj.getString("value");

				Weather_Model weather_Model = new Weather_Model();
				 weather_Model.setIsCurrentLocation(isCurrentLocation);
				 // The whole JSON text is stored, and the widget parses it again when drawing.
				 weather_Model.setWeatherDescription(result);
				 
				 m_MainDBAdapter.updateWeatherResponse(weather_Model, id);
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
			
			// Runs whether or not this city succeeded, so one failure does not end the chain. When
			// pos passes the last row, the chain stops, pos returns to 0 and the widget redraws
			// with the stored responses.
			try {
				if (m_MainDBAdapter.getAllData().size() > pos){
	        		Log.e("","call city position from receiver : " + pos);
	     		   updateCurrentLocationData(m_MainDBAdapter.getAllData().get(pos).getFormattedAddressId(), m_MainDBAdapter.getAllData().get(pos).getWeather_id(), m_MainDBAdapter.getAllData().get(pos).getIsCurrentLocation());
	        	} else {
	        		pos = 0;
	        		// The broadcast carries only the widget-update action, with no component or
	        		// widget ids, so it reaches receivers registered for that action.
	        		Intent intent = new Intent();
	        		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        		context.sendBroadcast(intent);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

}
