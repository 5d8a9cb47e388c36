/*
 * Runs the app from SplashActivity to a loaded HomeScreen for a device in Paris, prints one line
 * per card and writes a PNG of the window; it asserts nothing. The splash's next intent is
 * replayed into HomeScreen, the test waits for the loader to hide, and then it reads the cards and
 * draws the decor view.
 */
package com.ixnevik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnevik.gallery.HorizontalListView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app in its host, Robolectric, on a device in Paris: `mvn -q test -Dtest=StartApp`.
 * Waits until the weather for the location is in, prints the home screen's cards and writes
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// The Paris zone makes the printed date and time match the location.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		Device.setLocation(48.8566, 2.3522);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper two seconds ahead so the splash's delayed step runs and records
		// the intent for the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		final HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
		final HorizontalListView cards = (HorizontalListView) home.findViewById(R.id.hlvSimpleList);
		final View loader = home.findViewById(R.id.rl_loader);
		// Waits for the fetch to end, then gives the list one more second to lay out its cards.
		Device.waitFor(() -> loader.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		for (int i = 0; i < cards.getChildCount(); i++) {
			View card = cards.getChildAt(i);
			// Data cards have ll_data visible; any other child is printed as the add card.
			if (card.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE) {
				System.out.println("Card: " + text(card, R.id.cityName1) + "," + text(card, R.id.countryName1) + "  "
						+ text(card, R.id.currentTemp1) + "  " + text(card, R.id.sunnyText1) + "  " + text(card, R.id.tv_date) + " "
						+ text(card, R.id.tv_time));
			} else {
				System.out.println("Card: add a place");
			}
		}
		// NATIVE graphics mode lets draw produce real pixels. The bitmap is the size of the decor
		// view, and the path is relative to the working directory.
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home-screen.png");
	}

	/**
	 * Returns the text of a TextView on a card; the id must belong to a TextView, or the cast
	 * fails.
	 */
	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}
}
