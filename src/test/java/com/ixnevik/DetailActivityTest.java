/*
 * Covers DetailActivity for a city chosen through HomeScreen. setUp starts the server, pins the
 * time near 13:30 and turns location off. It then stores Paris as the current-location row ("1")
 * and London as a saved one ("0"), and has HomeScreen select item 1 before building the detail
 * screen. The tests check the header, background and pager pages, and the first-time overlay. They
 * also cover the swipes that open and close the daily and hourly screens, sharing a screenshot,
 * and the add icon's purchase path, which ends in a failed purchase.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.JazzyViewPager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private DetailActivity detail;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Device.pinLocalTime(13, 30);
		Device.setLocation(Double.NaN, 0);
		Device.store("Paris,France", "1");
		Device.store("London,United Kingdom", "0");
		// Selecting card 1 is what makes London the detail city.
		Robolectric.buildActivity(HomeScreen.class).setup().get().onItemClick(1);
		detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static String page(JazzyViewPager pager, int position, int id) {
		return Device.text(pager.findViewFromObject(position), id);
	}

	@Test
	public void detailShowsTheCityAndItsPages() {
		assertEquals("LONDON, UNITED KINGDOM", text(R.id.txtCity));
		assertEquals("48°", text(R.id.currentTemp));
		assertEquals("Light rain", text(R.id.textSunny));
		// The glyph and the background both come from index 2 of AppUtils' tables, the
		// rain/drizzle group, so these two assertions must agree.
		assertEquals(detail.getString(R.string.wsymbol_0018_cloudy_with_heavy_rain), text(R.id.textFont));
		// Only the two-digit hour and minute shape is checked, not a value.
		assertTrue(text(R.id.txtDate).matches("\\d\\d:\\d\\d"));
		View main = detail.findViewById(R.id.ll_MainContainerr);
		assertEquals(R.drawable.bg_rain, shadowOf(main.getBackground()).getCreatedFromResId());

		JazzyViewPager pager = (JazzyViewPager) detail.findViewById(R.id.pager);
		// Lets the pager build its first pages so that findViewFromObject has views to return.
		Device.idle();
		assertEquals("9 mph from the SW", page(pager, 0, R.id.textView1));
		assertEquals("81%", page(pager, 0, R.id.textView2));
		assertEquals("1012 MB", page(pager, 1, R.id.textView3));
		// ViewPager builds page 2 only once it comes within one page of the current item, hence
		// setCurrentItem before idling.
		pager.setCurrentItem(2);
		Device.idle();
		// The pattern requires an hour of 00 to 09, so the shown time must fall before 10:00.
		assertTrue(page(pager, 2, R.id.textView1).matches("0\\d:\\d\\d"));

		View overlay = detail.findViewById(R.id.coach_mark_master_view);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A zero-length swipe is a tap. It hides the overlay and records firstTimeDetail as "1".
		Device.swipe(overlay, 0, 0);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals("1", SharedPreferenceUtil.getString("firstTimeDetail", ""));

		// A 250-pixel drag to the right finishes the detail screen.
		Device.swipe(main, 250, 0);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void swipeUpOpensTheDailyForecastAndSwipeDownClosesIt() {
		// A negative dy is an upward drag, which opens the daily screen. The next test drags down
		// to open the hourly one.
		Device.swipe(detail.findViewById(R.id.ll_MainContainerr), 0, -250);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(DailyDetailActivity.class.getName(), intent.getComponent().getClassName());
		DailyDetailActivity daily = Robolectric.buildActivity(DailyDetailActivity.class, intent).setup().get();
		// Five cards, one per day of the num_of_days=5 forecast that Device.fetch requests.
		assertEquals(5, ((AdapterView<?>) daily.findViewById(R.id.hlvSimpleList)).getCount());
		View card = Device.card(daily, 1);
		assertTrue(Device.text(card, R.id.txtDate).matches("[A-Z][a-z]{2} \\d\\d"));
		assertEquals("Light rain", Device.text(card, R.id.txtWeatherName));
		assertEquals("9 mph from the SW", Device.text(card, R.id.txtWindSpeed));
		// Sent to the decor view so the touch passes through the activity's dispatchTouchEvent,
		// where the swipe listener sees it. A downward 250-pixel drag finishes the screen.
		Device.swipe(daily.getWindow().getDecorView(), 0, 250);
		assertTrue(daily.isFinishing());
	}

	@Test
	public void swipeDownOpensTheHourlyForecastAndSwipeUpClosesIt() {
		Device.swipe(detail.findViewById(R.id.ll_MainContainerr), 0, 250);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(HourlyDetailActivity.class.getName(), intent.getComponent().getClassName());
		HourlyDetailActivity hourly = Robolectric.buildActivity(HourlyDetailActivity.class, intent).setup().get();
		AdapterView<?> list = (AdapterView<?>) hourly.findViewById(R.id.hlvSimpleList);
		// Eight slots ending at 21:00 fit three-hour steps from 00:00, since 7 × 3 = 21.
		assertEquals(8, list.getCount());
		assertEquals("21:00", Device.text(Device.card(hourly, 7), R.id.txtDate));
		// An upward fling gives HorizontalListView.onFling a negative velocityY. That calls
		// onSwipeTop, which finishes the activity.
		Device.swipe(list, 0, -250);
		assertTrue(hourly.isFinishing());
	}

	@Test
	public void shareSavesAScreenshotAndOffersItWithTheText() {
		// Runs pending main-thread work before sharing.
		Device.idle();
		detail.findViewById(R.id.iv_share).performClick();
		// The screenshot is expected as weather.png at the root of external storage and must not
		// be empty.
		File image = new File(Environment.getExternalStorageDirectory(), "weather.png");
		assertTrue(image.length() > 0);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Current weather in London shared via Weather: "));
		// The share intent must attach that same file as its stream.
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void addIconKeepsTheFreeLimit() {
		detail.findViewById(R.id.iv_Add).performClick();
		// The add icon opens a dialog, and its unlock button starts the purchase screen for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUnlockMoreFeatures).performClick();
		Intent purchase = shadowOf(detail).getNextStartedActivityForResult().intent;
		PurchasePassportActivity store = Robolectric.buildActivity(PurchasePassportActivity.class, purchase).setup().get();
		// The store screen's result code is fed back with receiveResult, because Robolectric does
		// not return results between activities on its own.
		shadowOf(detail).receiveResult(purchase, shadowOf(store).getResultCode(), null);
		// With no completed purchase, the detail screen reports the failure as a toast.
		assertEquals("Failed to purchase", ShadowToast.getTextOfLatestToast());
	}
}
