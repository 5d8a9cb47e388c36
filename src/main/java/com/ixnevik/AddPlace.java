/*
 * Lets the user search places by name and pick one to add. A search click builds a query URL and
 * runs HttpPostRequestAddPlace on a new thread. Its onResponse arrives off the main thread, so it
 * is posted to handler before showPlaces rewrites the shared places list that the adapter shows.
 * Picking a row checks the database for that exact text. If the text is absent, the pick sets
 * isSearchCity, starts HomeScreen with the text as the "adress" extra, and finishes.
 */
package com.ixnevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.http.HttpCallback;
import com.ixnevik.http.HttpPostRequestAddPlace;
import com.ixnevik.utils.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the provider's places by name and hands the one picked to a new HomeScreen, which
 * fetches and stores its weather.
 */
public class AddPlace extends Activity implements HttpCallback, AdapterView.OnItemClickListener {

	/**
	 * Static, so the value set in onItemClick outlives this activity's finish().
	 */
	public static boolean isSearchCity = false;

	private EditText edtSearch;
	/**
	 * Backs the adapter directly, so the list is refreshed by changing this list and then calling
	 * notifyDataSetChanged. Each entry reads "areaName,country", e.g. "London,United Kingdom".
	 */
	private ArrayList<String> places = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private MainDBAdapter m_MainDBAdapter;
	/**
	 * Created during construction on the main thread, so its posts run on the main looper.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_place);
		m_MainDBAdapter = new MainDBAdapter(this);
		// The database must be created and opened before onItemClick can query it.
		m_MainDBAdapter.createDatabase();
		m_MainDBAdapter.open();

		edtSearch = (EditText) findViewById(R.id.edtSearch);
		ListView listPlaces = (ListView) findViewById(R.id.listPlaces);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, places);
		listPlaces.setAdapter(adapter);
		listPlaces.setOnItemClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		String text = edtSearch.getText().toString().trim();
		// The text is trimmed first, so " " counts as empty and no request is sent.
		if (text.length() == 0) {
			showToast("Please enter a place name");
			return;
		}
		// URL-encoding keeps the text as one query value; "new york", for example, becomes
		// "new+york".
		String url = AppUtils.search_url + "?key=" + getResources().getString(R.string.weather_key) + "&format=json&query=" + URLEncoder.encode(text);
		HttpPostRequestAddPlace request = new HttpPostRequestAddPlace(url, null, 1, AddPlace.this, "");
		// The network call runs on its own thread, and the answer comes back through onResponse.
		new Thread(request).start();
	}

	@Override
	public void onResponse(final String data, int action, final boolean isException, String _id) {
		// Called on the request's thread, while views and the adapter's list may only be touched
		// on the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				showPlaces(data, isException);
			}
		});
	}

	private void showPlaces(String data, boolean isException) {
		// Cleared first, so an error or a failed parse shows an empty list, not the previous
		// results.
		places.clear();
		if (isException) {
			showToast(getString(R.string.internet_not_available));
		} else {
			try {
				// A response without search_api or result throws JSONException and shows "No place
				// found". Rows added before the throw stay in the list.
				JSONArray results = new JSONObject(data).getJSONObject("search_api").getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					JSONObject place = results.getJSONObject(i);
					places.add(place.getJSONArray("areaName").getJSONObject(0).getString("value") + ","
							+ place.getJSONArray("country").getJSONObject(0).getString("value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("No place found");
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The display string is also the database key, so duplicates are judged by exact text.
		String adress = places.get(position);
		if (m_MainDBAdapter.RecordAlreadyExist(adress)) {
			showToast("This place is already added");
		} else {
			isSearchCity = true;
			Intent intent = new Intent(AddPlace.this, HomeScreen.class);
			intent.putExtra("adress", adress);
			// Clears any activities above an existing HomeScreen, so a second HomeScreen is not
			// stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
