/*
 * Drives AddPlace under Robolectric against the server its URLs point at. Before each test, setUp
 * starts StubServer, pins the local time near 13:30 and turns location off. search types the text,
 * clears toasts, clicks the button and waits for results or a toast. pick clicks a row using a
 * freshly built row view.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddPlaceTest {

	private AddPlace addPlace;
	private ListView places;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Device.pinLocalTime(13, 30);
		// NaN turns location off, per Device.setLocation.
		Device.setLocation(Double.NaN, 0);
		addPlace = Robolectric.buildActivity(AddPlace.class).setup().get();
		places = (ListView) addPlace.findViewById(R.id.listPlaces);
	}

	private void search(String text) throws Exception {
		((EditText) addPlace.findViewById(R.id.edtSearch)).setText(text);
		// Reset before the click, so that waitFor can tell a new toast from one left by an earlier
		// search.
		ShadowToast.reset();
		addPlace.findViewById(R.id.btnSearch).performClick();
		// The request runs on its own thread, so the looper is idled repeatedly until onResponse's
		// post has run.
		Device.waitFor(() -> places.getCount() > 0 || ShadowToast.getLatestToast() != null);
	}

	private void pick(int position) {
		places.performItemClick(places.getAdapter().getView(position, null, places), position, position);
	}

	@Test
	public void pickedPlaceIsFetchedStoredAndShownByHomeScreen() throws Exception {
		search("lon");
		assertEquals("London,United Kingdom", places.getItemAtPosition(0));
		pick(0);
		Intent intent = shadowOf(addPlace).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), intent.getComponent().getClassName());
		assertTrue(addPlace.isFinishing());

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
		// HomeScreen's storing is awaited by polling the row count rather than assumed.
		Device.waitFor(() -> Device.db().getAllData().size() == 1);
		assertEquals("London,United Kingdom", Device.db().getAllData().get(0).getFormattedAddressId());
		assertEquals("0", Device.db().getAllData().get(0).getIsCurrentLocation());
		Device.waitFor(() -> Device.cards(home).equals(Arrays.asList("London,United Kingdom 48° Light rain", "add")));
	}

	@Test
	public void emptyUnknownAndStoredPlacesAddNothing() throws Exception {
		search(" ");
		assertEquals("Please enter a place name", ShadowToast.getTextOfLatestToast());

		search("Atlantis");
		assertEquals("No place found", ShadowToast.getTextOfLatestToast());
		// The list ends up empty because showPlaces clears it before parsing.
		assertEquals(0, places.getCount());

		// Stored beforehand so the pick hits the duplicate check. The count staying at 1 shows
		// that nothing else was added.
		Device.store("London,United Kingdom", "0");
		search("London");
		pick(0);
		assertEquals("This place is already added", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(addPlace).getNextStartedActivity());
		assertEquals(1, Device.db().getAllData().size());
	}
}
