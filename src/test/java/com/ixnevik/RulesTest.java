/*
 * Tests rules below the screens: how MainDBAdapter orders, updates, finds and deletes rows, and
 * how CurrentListViewBaseAdapter picks a card kind and formats the time. Rows are seeded with
 * Device.store, using "{}" wherever the weather JSON does not matter.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.ixnevik.adapter.CurrentListViewBaseAdapter;
import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Joins the formatted addresses in getAllData order, separated by spaces, and trims the
	 * trailing one; for example, "D C A".
	 */
	private static String adresses(MainDBAdapter db) {
		StringBuilder adresses = new StringBuilder();
		for (Weather_Model row : db.getAllData()) {
			adresses.append(row.getFormattedAddressId()).append(' ');
		}
		return adresses.toString().trim();
	}

	@Test
	public void databaseListsTheNewestCurrentLocationFirstThenSavedPlacesNewestFirst() {
		// B is missing from the result, so only the newest current-location row is listed. It
		// comes first, followed by the saved places from newest to oldest, C then A.
		Device.store("A", "0", "{}");
		Device.store("B", "1", "{}");
		Device.store("C", "0", "{}");
		Device.store("D", "1", "{}");
		assertEquals("D C A", adresses(Device.db()));
	}

	@Test
	public void databaseUpdatesDeletesAndFindsStoredPlaces() {
		Device.store("London,United Kingdom", "0", "{}");
		MainDBAdapter db = Device.db();
		// The id of the only row, used by both the update and the delete.
		String id = db.getAllData().get(0).getWeather_id();
		Weather_Model model = new Weather_Model();
		model.setFormattedAddressId("St. John's,Canada");
		model.setWeatherDescription("{\"data\":{}}");
		model.setIsCurrentLocation("0");
		// updateWeather replaces the address and JSON of the row with that id and returns true.
		assertTrue(db.updateWeather(model, id));
		assertEquals("{\"data\":{}}", db.getAllData().get(0).getWeatherDescription());
		// RecordAlreadyExist matches part of an address: "John" is found inside "St.
		// John's,Canada", despite the apostrophe. "London" no longer matches after the update.
		assertTrue(db.RecordAlreadyExist("John"));
		assertFalse(db.RecordAlreadyExist("London"));
		assertTrue(db.delete(id));
		// A second delete of the same id returns false.
		assertFalse(db.delete(id));
		assertEquals(0, db.getAllData().size());
	}

	/**
	 * Asks the adapter for a new view with no convertView, giving it a FrameLayout parent so the
	 * layout's parameters inflate.
	 */
	private static View bind(CurrentListViewBaseAdapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(Device.context()));
	}

	@Test
	public void cardKindAndTimeFormatFollowTheRow() {
		// With the default zone at GMT+02:00, observation_time "06:30 PM" is read as UTC and shown
		// as 20:30.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		HashMap<String, String> city = new HashMap<String, String>();
		city.put("isAdd", "0");
		city.put("isCurrent", "0");
		city.put("query", "Paris,France");
		city.put("observation_time", "06:30 PM");
		city.put("imagename", "http://localhost/wsymbol_0001_sunny.png");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// isAdd "1" gives the add card, "2" a loading card with a progress bar, and the city row's
		// "0" a data card.
		for (String isAdd : new String[] { "1", "2" }) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("isAdd", isAdd);
			rows.add(row);
		}
		rows.add(city);
		CurrentListViewBaseAdapter adapter = new CurrentListViewBaseAdapter(Device.context(), 300, rows, false);

		View add = bind(adapter, 0);
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_add).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.ll_data).getVisibility());
		View loading = bind(adapter, 1);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.GONE, loading.findViewById(R.id.ll_add).getVisibility());

		View card = bind(adapter, 2);
		assertEquals(View.GONE, card.findViewById(R.id.progressbar).getVisibility());
		assertEquals("20:30", Device.text(card, R.id.tv_time));
		// Under the Korean locale the text is still "20:30", so the format does not follow the
		// locale. The locale is set back to US for the checks that follow.
		Locale.setDefault(Locale.KOREA);
		assertEquals("20:30", Device.text(bind(adapter, 2), R.id.tv_time));
		Locale.setDefault(Locale.US);
		// A saved place gets the delete icon, and the sunny image name selects bg_sunny.
		assertEquals(R.drawable.delete_city_icon, shadowOf(card.findViewById(R.id.iv_Image).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_sunny, shadowOf(card.findViewById(R.id.ll_data).getBackground()).getCreatedFromResId());
		// With "format" set to "12", the same time reads "08:30 PM".
		SharedPreferenceUtil.putValue("format", "12");
		SharedPreferenceUtil.save();
		assertEquals("08:30 PM", Device.text(bind(adapter, 2), R.id.tv_time));
	}
}
