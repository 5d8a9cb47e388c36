/*
 * Runs the app's main screen, which shows one weather card per saved city in a horizontal list,
 * plus a trailing "add" card. Weather JSON is fetched over HTTP on background threads and saved in
 * a local database. Each response comes back through onResponse, tagged with an action code. The
 * handler stores the response, then fillDataFromLocalDbAndSetAdapter re-parses every stored record
 * through setData into the shared card, daily and hourly lists that the adapter reads. Preference
 * flags ("inApp", "fromGiveAway", "oneTimeAsk", "isRegister") gate interstitial ads, device
 * registration, the giveaway dialog and how many cities can be added.
 */
package com.ixnevik;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.crashHandler.CrashReportHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnevik.adapter.CurrentListViewBaseAdapter;
import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.gallery.HorizontalListView;
import com.ixnevik.horizontallistview.SwipeListner;
import com.ixnevik.http.HttpCallback;
import com.ixnevik.http.HttpPostRequest;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.receiver.CounterReceiver;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;
import com.ixnevik.utils.GPSTracker;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the swipe/click listener for the horizontal list and as the HttpCallback for every
 * request it starts, so all network results come back through onResponse.
 */
public class HomeScreen extends BlundellActivity implements
		SwipeListner,HttpCallback {

	/**
	 * adRequest is built only when ads are set up in onCreate; while it stays null, the timer
	 * ticks in displayInterstitial do nothing.
	 */
	private InterstitialAd interstitial;
    private AdRequest adRequest ;
	/**
	 * Replaced on every displayInterstitial call and cleared by stopTimer, so at most one ad timer
	 * is live at a time.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	private GPSTracker gpsTracker;
	/**
	 * Set by onItemClick to the tapped card position just before DetailActivity starts.
	 */
	public static int selectedCityNumber = 0;
	private HorizontalListView hlv;
	/**
	 * Set by deleteCity so that the click which follows a delete gesture is swallowed by
	 * onItemClick, which then resets it.
	 */
	private boolean isDelete = false;
	private CurrentListViewBaseAdapter adapter;	
	/**
	 * Rebuilt by fillDataFromLocalDbAndSetAdapter to hold a single map whose keys "currentData",
	 * "daillyData" and "hourlyData" point at the same list instances as the fields below;
	 * deleteCity removes cards through it.
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> allWeatherDataList = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * One card map per stored city in database order, followed by an add card with "isAdd" = "1".
	 * The adapter keeps this exact list instance, so it is cleared and refilled rather than
	 * replaced.
	 */
	private ArrayList<HashMap<String, String>> currentDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per forecast day per city, each tagged with its city's "cityNumber".
	 */
	private ArrayList<HashMap<String, String>> daillyDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the hourly slots of the first forecast day of each city only.
	 */
	private ArrayList<HashMap<String, String>> hourlyDataList = new ArrayList<HashMap<String, String>>();
	private TextView loaderImage1,loaderImage2;
	private RelativeLayout rl_loader;
	private MainDBAdapter m_MainDBAdapter;
	/**
	 * Only the action-2 branch of onResponse uses this field; the other branches build local
	 * models.
	 */
	private Weather_Model weather_Model;
	
	/**
	 * Created with the activity on the main thread, so runnables posted here from HTTP threads and
	 * timer threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set true in onCreate. onResume sends the user to SplashActivity and finishes when it is
	 * still false.
	 */
	public static boolean onCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		onCreate = true;
		// The database must be open before the getAllData calls further down in this method.
		initDB();
		// Interstitial ads are scheduled only when the stored "inApp" flag is not "1".
		if (!SharedPreferenceUtil.getString("inApp", "0").equalsIgnoreCase("1")) {
			interstatialAdMob();
		}
		init();
		initCrashReport();
		
		// Registers when not yet registered and the stored regId is non-empty; a missing regId
		// reads as "0" and so also passes.
		if (!SharedPreferenceUtil.getString("isRegister", "0").equalsIgnoreCase("1") && !SharedPreferenceUtil.getString("regId", "0").equalsIgnoreCase("")) {
			register();
		}
		
		Log.e("", "oneTimeAsk "+SharedPreferenceUtil.getString("oneTimeAsk", "1"));
		Log.e("", "inApp "+SharedPreferenceUtil.getString("inApp", "1"));
		Log.e("", "fromGiveAway "+SharedPreferenceUtil.getString("fromGiveAway", "1"));
		// The giveaway offer is checked only after a registration response has set "oneTimeAsk" to
		// "0", and only if the app is neither purchased nor already unlocked by a code. A missing
		// "oneTimeAsk" reads as "1" and skips the check.
		if (SharedPreferenceUtil.getString("oneTimeAsk", "1").equalsIgnoreCase("0") && !SharedPreferenceUtil.getString("inApp", "0").equalsIgnoreCase("1") && !SharedPreferenceUtil.getString("fromGiveAway", "0").equalsIgnoreCase("1")) {
			Log.e("", "########### Check Give Away offer");
			if (isGiveAwayDay()) {
				giveAwayDialog();
			}
		}else {
			Log.e("", "????????");
		}
		
		// Without extras this is a normal launch. With extras, the cards are only loaded from the
		// database here, and onResume fetches a searched city if AddPlace flagged one.
		if (getIntent().getExtras() == null) {
			
			// Empty database: fetch by GPS when possible. Otherwise ask the user to enable
			// location and show just the add card.
			if (m_MainDBAdapter.getAllData().size() == 0) {
				if (gpsTracker.canGetLocation()) {
					if (AppUtils.isOnline(HomeScreen.this)) {
						getCityName(gpsTracker.getLatitude(),
								gpsTracker.getLongitude());
					} else {
						showToast(getString(R.string.internet_not_available));
					}	
				}else {
					gpsTracker.showSettingsAlert();
					HashMap<String, String> addCard = new HashMap<String, String>();
					addCard.put("isAdd", "1");
					currentDataList.add(addCard);
					setAdapter();
				}
				
			} else {
				// Stored cards are shown at once, then the current-location card is refreshed from
				// GPS in the background.
				fillDataFromLocalDbAndSetAdapter();
				if (gpsTracker.canGetLocation()) {
					if (AppUtils.isOnline(HomeScreen.this)) {
						Log.e("", "Going gps");
							getCityName(gpsTracker.getLatitude(),
									gpsTracker.getLongitude());
					} else {
						showToast(getString(R.string.internet_not_available));
					}
				}
			}
			
		} else {
			fillDataFromLocalDbAndSetAdapter();
		}		
		// The flag is saved before scheduling, so later launches skip this block. The trigger time
		// INTERVAL_HOUR is read as wall-clock milliseconds since the epoch, which is already past,
		// so the first broadcast fires at once and then repeats about hourly.
		if (!SharedPreferenceUtil.getString("setAlarm", "0").equalsIgnoreCase("1")) {
			Log.e("", "Call Receiver for every 1 hour");
			SharedPreferenceUtil.putValue("setAlarm", "1");
			SharedPreferenceUtil.save();
			AlarmManager alarmMgr;
			final PendingIntent alarmIntent;

			alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(this, CounterReceiver.class);
			alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent);
		}
	}
	
	
	
	/**
	 * Posts device details to signup.php as action 4; onResponse then stores "isRegister" and any
	 * giveaway data. When offline nothing is sent, "isRegister" stays unset and the next onCreate
	 * tries again.
	 */
	private void register() {
		if (AppUtils.isOnline(HomeScreen.this)) {
			HashMap<String , String> params = new HashMap<String, String>();
			
			params.put("device_id", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
			params.put("device_type", "1");
			params.put("device_token", SharedPreferenceUtil.getString("regId", ""));
			params.put("model_no", getDeviceName());
			params.put("version_no", getVersaion());
			params.put("email_id", getEmail(HomeScreen.this));
			params.put("brand_name", android.os.Build.BRAND);
			
			HttpPostRequest request = new HttpPostRequest(getString(R.string.register)+"signup.php", params, 4, HomeScreen.this, "");
			new Thread(request).start();
		}
	}

	/**
	 * Returns the name of the first account of type "com.google", or null when the device has
	 * none.
	 */
	private String getEmail(Context context) {
	    AccountManager accountManager = AccountManager.get(context); 
	    Account account = getAccount(accountManager);

	    if (account == null) {
	      return null;
	    } else {
	      return account.name;
	    }
	  }

	  private Account getAccount(AccountManager accountManager) {
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    Account account;
	    if (accounts.length > 0) {
	      account = accounts[0];
	    } else {
	      account = null;
	    }
	    return account;
	  }

	/**
	 * Falls back to "not find" when the package manager cannot resolve this app's own package.
	 */
	private String getVersaion() {
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "not find";
		}
		return version;
	}
	
	/**
	 * The startsWith test is case-sensitive. For example, manufacturer "acme" and model "acme one"
	 * gives "Acme One", while manufacturer "acme" and model "X1" gives "Acme X1".
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}
	
	/**
	 * Upper-cases the first letter of the string and the first letter after each whitespace.
	 * Non-letters do not use up the flag, so "1st" becomes "1St". Null or empty input is returned
	 * unchanged.
	 */
	private String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}
	
	/**
	 * Attaches the crash handler on a separate thread using the application context, so onCreate
	 * is not held up.
	 */
	private void initCrashReport() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CrashReportHandler.attach(getApplicationContext());
			}
		}).start();
		
		
		
	}

	/**
	 * The GPSTracker must exist before onCreate's location checks. The list's createInstance call
	 * is repeated in onResume.
	 */
	private void init() {
		gpsTracker = new GPSTracker(HomeScreen.this);
		hlv = (HorizontalListView) findViewById(R.id.hlvSimpleList);
		loaderImage1 = (TextView) findViewById(R.id.loaderImage1);
		loaderImage2 = (TextView) findViewById(R.id.loaderImage2);
		rl_loader = (RelativeLayout) findViewById(R.id.rl_loader);
		hlv.createInstance(this);
	}
	private void initDB() {
		m_MainDBAdapter = new MainDBAdapter(this);
		m_MainDBAdapter.createDatabase();
		m_MainDBAdapter.open();
		
	}

	/**
	 * Builds the ad object and a single reusable request, then starts the ad timer.
	 */
	private void interstatialAdMob() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id));
		adRequest = new AdRequest.Builder().build();
		displayInterstitial();
	}

	/**
	 * Stops any earlier timer first. The task first runs after 60000 ms and is scheduled to repeat
	 * every 60000 ms, but its posted runnable stops the timer on the first tick, so in effect one
	 * load happens about a minute later. Closing the ad calls this method again, which schedules
	 * the next ad a minute after the close.
	 */
	private void displayInterstitial() {
		stopTimer();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (adRequest != null) {
							stopTimer();
							interstitial.loadAd(adRequest);
							interstitial.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() {
									if (interstitial.isLoaded()) {
										interstitial.show();
									}
								}
								@Override
								public void onAdClosed() {
									Log.e("", "Ad Closed.");
									displayInterstitial();
								}
							});
						}
					}
				});
			}

		};
		timer.schedule(timerTask, 60000, 60000);
	}
	
	/**
	 * Cancels and nulls both the timer and the task; it can be called any number of times.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Stops the ad timer so no ad loads while the screen is in the background; onResume starts it
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	/**
	 * Rebuilds all four lists from the database. Each stored record is parsed with its index as
	 * cityNumber, so card i matches database row i. The add card is appended last, and the three
	 * lists are wrapped in the single shared map.
	 */
	private void fillDataFromLocalDbAndSetAdapter() {
		currentDataList.clear();
		daillyDataList.clear();
		hourlyDataList.clear();
		allWeatherDataList.clear();
		for (int i = 0; i < m_MainDBAdapter.getAllData().size(); i++) {
			setData(m_MainDBAdapter.getAllData().get(i)
					.getWeatherDescription(), i, m_MainDBAdapter.getAllData()
					.get(i).getIsCurrentLocation());
		}
		HashMap<String, String> addCard = new HashMap<String, String>();
		addCard.put("isAdd", "1");
		currentDataList.add(addCard);
		HashMap<String, ArrayList<HashMap<String, String>>> data = new HashMap<String, ArrayList<HashMap<String, String>>>();
		data.put("currentData", currentDataList);
		data.put("daillyData", daillyDataList);
		data.put("hourlyData", hourlyDataList);
		allWeatherDataList.add(data);
		setAdapter();
	}	
	
	/**
	 * Shows the loader and requests a 5-day forecast with location info for "lat,lon" as action 1,
	 * which inserts a new current-location record.
	 */
	private void getCurrentLocatioData(String latitude,String longitude) {
		showProgress(getString(R.string.plz_wait));
		String url = AppUtils.weather_url + "?key=" + getResources().getString(R.string.weather_key) + "&format=json&includelocation=yes&num_of_days=5&q="+ URLEncoder.encode(latitude+","+longitude);
		HttpPostRequest request = new HttpPostRequest(url, null, 1, HomeScreen.this, "");
		new Thread(request).start();
		
	}
	
	/**
	 * Same query as getCurrentLocatioData but sent as action 2, which overwrites the stored
	 * record; no loader is shown.
	 */
	private void updateCurrentLocationData(String latitude,String longitude) {
		
		String url = AppUtils.weather_url + "?key=" + getResources().getString(R.string.weather_key) + "&format=json&includelocation=yes&num_of_days=5&q="+ URLEncoder.encode(latitude+","+longitude);
		HttpPostRequest request = new HttpPostRequest(url, null, 2, HomeScreen.this, "");
		new Thread(request).start();
	
	}

	/**
	 * Re-attaches the adapter and list listener. A pending search from AddPlace is consumed once
	 * by clearing its static flag before fetching.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setAdapter();
		hlv.createInstance(this);
		if (AddPlace.isSearchCity) {
			AddPlace.isSearchCity = false;
			addLocation();
		} else {
			
			if (!onCreate) {
				Intent intent = new Intent(HomeScreen.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		}
		displayInterstitial();
	}

	

	/**
	 * Queries the weather service with the "adress" extra of the intent that launched this
	 * activity, as action 3, which adds a non-current city.
	 */
	private void addLocation() {
		showProgress(getString(R.string.plz_wait));
		String url = AppUtils.weather_url + "?key=" + getResources().getString(R.string.weather_key) + "&format=json&includelocation=yes&num_of_days=5&q="+ URLEncoder.encode(getIntent().getStringExtra("adress"));
		HttpPostRequest request = new HttpPostRequest(url, null, 3, HomeScreen.this, "");
		new Thread(request).start();
		
	}

	/**
	 * Shows the full-screen loader: two cloud glyphs drawn with a bundled icon font, each shaking
	 * with its own animation. stopProgress hides it.
	 */
	private void showProgress(String msg) {
		Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/weathericons-regular-webfont.ttf");
		loaderImage1.setTypeface(textFont);
		loaderImage2.setTypeface(textFont);
		rl_loader.setVisibility(View.VISIBLE);
		loaderImage1.setText(getString(R.string.wsymbol_0004_black_low_cloud));
		loaderImage2.setText(getString(R.string.wsymbol_0004_black_low_cloud));
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake1);
		loaderImage1.startAnimation(shake);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake2);
		loaderImage2.startAnimation(shake);
	}


	/**
	 * Parses one stored forecast response. It appends one card to currentDataList (only while its
	 * size equals cityNumber), one map per forecast day to daillyDataList, and every hourly slot
	 * of day 0 to hourlyDataList. Any exception is printed and swallowed, so entries added before
	 * the failure stay in the lists.
	 */
	public void setData(String result, int cityNumber, String isCurrent) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject2.getJSONArray("current_condition");
			JSONArray nearest_area_array = jsonObject2.getJSONArray("nearest_area");
			JSONObject nearest_area_object = nearest_area_array.getJSONObject(0);
			JSONArray areaName = nearest_area_object.getJSONArray("areaName");
			JSONObject areaNameObj = areaName.getJSONObject(0);
			String cityName = areaNameObj.getString("value");
			JSONArray country = nearest_area_object.getJSONArray("country");
			JSONObject countryObj = country.getJSONObject(0);
			String countryName = countryObj.getString("value");
			// Local time as "HH:mm", e.g. "14:05". It is later compared as the number 1405 against
			// each hourly slot's numeric "time" value.
			String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
			HashMap<String, String> currentData = new HashMap<String, String>();
			// When current_condition is empty, the card still gets "query" and the day-0 values
			// but none of the observation fields.
			if (jsonArray.length() > 0) {
				JSONObject jObject = jsonArray.getJSONObject(0);
				currentData.put("observation_time",jObject.getString("observation_time"));
				currentData.put("isCurrent", isCurrent);
				currentData.put("cloudcover",jObject.getString("cloudcover"));
				currentData.put("FeelsLikeC",jObject.getString("FeelsLikeC"));
				currentData.put("FeelsLikeF",jObject.getString("FeelsLikeF"));
				currentData.put("humidity", jObject.getString("humidity"));
				currentData.put("precipMM", jObject.getString("precipMM"));
				currentData.put("pressure", jObject.getString("pressure"));
				currentData.put("temp_C", jObject.getString("temp_C"));
				currentData.put("temp_F", jObject.getString("temp_F"));
				currentData.put("visibility", jObject.getString("visibility"));
				currentData.put("weatherCode", jObject.getString("weatherCode"));
				currentData.put("winddir16Point",jObject.getString("winddir16Point"));
				currentData.put("winddirDegree", jObject.getString("winddirDegree"));
				currentData.put("windspeedKmph", jObject.getString("windspeedKmph"));
				currentData.put("windspeedMiles",jObject.getString("windspeedMiles"));
				currentData.put("currentTime", currentTime);
				currentData.put("cityNumber", cityNumber + "");
				currentData.put("isAdd", "0");
				JSONArray jArray2 = jObject.getJSONArray("weatherDesc");
				if (jArray2.length() > 0) {
					JSONObject jObject1 = jArray2.getJSONObject(0);
					currentData.put("value", jObject1.getString("value"));
				}
				JSONArray jArray_icon = jObject.getJSONArray("weatherIconUrl");
				if (jArray_icon.length() > 0) {
					JSONObject jObject1 = jArray_icon.getJSONObject(0);
					currentData.put("imagename", jObject1.getString("value"));
				}

			}

			// "City,Country" taken from the response's nearest_area.
			currentData.put("query", cityName + "," + countryName);
			JSONArray jsonArray1 = jsonObject2.getJSONArray("weather");
			for (int i = 0; i < jsonArray1.length(); i++) {

				JSONObject jObject = jsonArray1.getJSONObject(i);

				HashMap<String, String> daillyData = new HashMap<String, String>();
				daillyData.put("maxtempC", jObject.getString("maxtempC"));
				daillyData.put("maxtempF", jObject.getString("maxtempF"));
				daillyData.put("mintempC", jObject.getString("mintempC"));
				daillyData.put("mintempF", jObject.getString("mintempF"));
				daillyData.put("uvIndex", jObject.getString("uvIndex"));
				daillyData.put("cityNumber", cityNumber + "");
				// Daily entries are tagged "1" whatever isCurrent was passed in.
				daillyData.put("isCurrent", "1");

				// The first forecast day also supplies astronomy times and min/max values to the
				// current card.
				if (i == 0) {
					JSONArray jArray2 = jObject.getJSONArray("astronomy");
					if (jArray2.length() > 0) {
						JSONObject jObject1 = jArray2.getJSONObject(0);
						currentData.put("moonrise",jObject1.getString("moonrise"));
						currentData.put("moonset", jObject1.getString("moonset"));
						currentData.put("sunrise", jObject1.getString("sunrise"));
						currentData.put("sunset", jObject1.getString("sunset"));
					}
					currentData.put("maxtempC", jObject.getString("maxtempC"));
					currentData.put("maxtempF", jObject.getString("maxtempF"));
					currentData.put("mintempC", jObject.getString("mintempC"));
					currentData.put("mintempF", jObject.getString("mintempF"));
					currentData.put("uvIndex", jObject.getString("uvIndex"));
				}
				JSONArray jArray = jObject.getJSONArray("hourly");
				// Picks the hourly slot that fills this day's map. For example, with time 14:05
				// and slots 1200 and 1500, the first slot at or after 1405 is 1500, and repeat
				// blocks later slots. After 21:00 the second clause holds for every slot, so each
				// slot overwrites the map and the last one wins.
				boolean repeat = false;
				for (int j = 0; j < jArray.length(); j++) {
					JSONObject jObject1 = jArray.getJSONObject(j);
					if ((Math.round(Long.parseLong(currentTime.replace(":",""))) <= Math.round(Long.parseLong(jObject1.getString("time"))) && repeat == false)
									|| Math.round(Long.parseLong(currentTime.replace(":", ""))) > 2100) {
						repeat = true;

						daillyData.put("cityNumber", cityNumber + "");
						daillyData.put("date", jObject.getString("date"));

						daillyData.put("humidity", jObject1.getString("humidity"));
						daillyData.put("tempC", jObject1.getString("tempC"));
						daillyData.put("tempF", jObject1.getString("tempF"));
						daillyData.put("pressure", jObject1.getString("pressure"));
						daillyData.put("visibility", jObject1.getString("visibility"));
						daillyData.put("windspeedKmph", jObject1.getString("windspeedKmph"));
						daillyData.put("winddirDegree", jObject1.getString("winddirDegree"));
						daillyData.put("windspeedMiles", jObject1.getString("windspeedMiles"));
						daillyData.put("winddir16Point", jObject1.getString("winddir16Point"));
						daillyData.put("time", jObject1.getString("time"));
						daillyData.put("currentTime", currentTime);
						daillyData.put("maxtempC", jObject.getString("maxtempC"));
						daillyData.put("maxtempF", jObject.getString("maxtempF"));
						daillyData.put("mintempC", jObject.getString("mintempC"));
						daillyData.put("mintempF", jObject.getString("mintempF"));
						daillyData.put("uvIndex", jObject.getString("uvIndex"));

						JSONArray jArray2 = jObject1.getJSONArray("weatherDesc");
						if (jArray2.length() > 0) {
							JSONObject jObject11 = jArray2.getJSONObject(0);
							daillyData.put("value", jObject11.getString("value"));
						}

						JSONArray jArray_icon = jObject1.getJSONArray("weatherIconUrl");
						if (jArray_icon.length() > 0) {
							JSONObject jObject12 = jArray_icon.getJSONObject(0);
							daillyData.put("imagename",jObject12.getString("value"));
						}
						// The card is added only once per city, at the first matching slot, and
						// takes its dew point from that slot; the size check fails for every later
						// match.
						if (currentDataList.size() == cityNumber) {
							currentData.put("DewPointC", jObject1.getString("DewPointC"));
							currentData.put("DewPointF", jObject1.getString("DewPointF"));
							currentDataList.add(currentData);
						}
					}

					// Every hourly slot of the first day becomes its own hourly entry, whether or
					// not it matched above.
					if (i == 0) {
						HashMap<String, String> hourlyData = new HashMap<String, String>();
						hourlyData.put("cityNumber", cityNumber + "");
						hourlyData.put("date", jObject.getString("date"));
						hourlyData.put("maxtempC", jObject.getString("maxtempC"));
						hourlyData.put("maxtempF", jObject.getString("maxtempF"));
						hourlyData.put("mintempC", jObject.getString("mintempC"));
						hourlyData.put("mintempF", jObject.getString("mintempF"));
						hourlyData.put("uvIndex", jObject.getString("uvIndex"));
						hourlyData.put("humidity", jObject1.getString("humidity"));
						hourlyData.put("tempC", jObject1.getString("tempC"));
						hourlyData.put("tempF", jObject1.getString("tempF"));
						hourlyData.put("pressure", jObject1.getString("pressure"));
						hourlyData.put("visibility", jObject1.getString("visibility"));
						hourlyData.put("isCurrent", "1");
						hourlyData.put("cityNumber", cityNumber + "");
						hourlyData.put("windspeedKmph", jObject1.getString("windspeedKmph"));
						hourlyData.put("winddirDegree", jObject1.getString("winddirDegree"));
						hourlyData.put("winddir16Point", jObject1.getString("winddir16Point"));
						hourlyData.put("windspeedMiles", jObject1.getString("windspeedMiles"));
						hourlyData.put("time", jObject1.getString("time"));
						hourlyData.put("currentTime", currentTime);
						JSONArray jArray2 = jObject1.getJSONArray("weatherDesc");
						if (jArray2.length() > 0) {
							JSONObject jObject11 = jArray2.getJSONObject(0);
							hourlyData.put("value", jObject11.getString("value"));
						}
						JSONArray jArray_icon = jObject1.getJSONArray("weatherIconUrl");
						if (jArray_icon.length() > 0) {
							JSONObject jObject12 = jArray_icon.getJSONObject(0);
							hourlyData.put("imagename",jObject12.getString("value"));
						}
						hourlyDataList.add(hourlyData);
					}

				}

				daillyDataList.add(daillyData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The first call builds the adapter with the screen width and the shared card list. Later
	 * calls only notify it of changes. Both are posted to the handler so the list view is touched
	 * on the UI thread whichever thread calls this.
	 */
	public void setAdapter() {
		Log.e("", "currentDataList ==> " + currentDataList.size());
		if (adapter == null) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			adapter = new CurrentListViewBaseAdapter(HomeScreen.this, width, currentDataList, false);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					hlv.setAdapter(adapter);
				}
			});
			
		} else {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();	
				}
			});
			
		}
	}

	/**
	 * Fades both glyphs out and hides the loader overlay once the fade ends.
	 */
	private void stopProgress() {
		Animation anim = AnimationUtils.loadAnimation(HomeScreen.this,R.anim.fadeout);
		loaderImage1.startAnimation(anim);
		loaderImage2.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loaderImage1.clearAnimation();
				loaderImage2.clearAnimation();
				rl_loader.setVisibility(View.GONE);
			}
		});
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * If any stored record is flagged as the current location, it is refreshed (action 2).
	 * Otherwise a new current-location record is inserted (action 1). The refresh overwrites the
	 * record returned first by getAllData.
	 */
	public void getCityName(double lat, double lon) {
			if (m_MainDBAdapter.getAllData().size() > 0) {
				boolean isCurrent = false;
				for (int i = 0; i < m_MainDBAdapter.getAllData().size(); i++) {
					if (m_MainDBAdapter.getAllData().get(i).getIsCurrentLocation().equalsIgnoreCase("1")) {
						isCurrent = true;
						break;
					}
				}
				if (isCurrent) {
					updateCurrentLocationData(lat+"", lon+"");
				}else {
					getCurrentLocatioData(lat+"", lon+"");
				}
			} else {
				getCurrentLocatioData(lat+"", lon+"");
			}
	}	
	
	/**
	 * The list's swipe gestures are not used on this screen; these handlers only satisfy
	 * SwipeListner.
	 */
	@Override
	public void onSwipeRight() {
	}

	@Override
	public void onSwipeTop() {
	}

	@Override
	public void onSwipeBottom() {
	}

	/**
	 * Releases the list's reference to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hlv.clearRefrence(this);
	}

	/**
	 * The position is checked against the card list, which includes the add card. The database row
	 * at the same index is deleted and its card removed. If the cards are not loaded that far yet,
	 * the user is asked to wait. Daily and hourly lists are left as they are until the next
	 * rebuild.
	 */
	public void deleteCity(int position) {

		try {
			if (allWeatherDataList.get(0).get("currentData").size() > position) {
				isDelete = true;
				m_MainDBAdapter.delete(m_MainDBAdapter.getAllData().get(position).getWeather_id());
				allWeatherDataList.get(0).get("currentData").remove(position);
				setAdapter();
			}else {
				showToast("Please wait...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The code field is prefilled with the stored code. Every button records "oneTimeAsk" = "1",
	 * so onCreate does not offer the dialog again.
	 */
	private void giveAwayDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.layout_giveaway_dailog);
			dialog.setTitle(null);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			final EditText edtCode = (EditText) dialog.findViewById(R.id.edtCode);
			edtCode.setText(SharedPreferenceUtil.getString("code", ""));
			Button btnApprove = (Button) dialog.findViewById(R.id.btnApprove);
			Button btnDisApprove = (Button) dialog.findViewById(R.id.btnDisApprove);
			Button btnNoThanks = (Button) dialog.findViewById(R.id.btnNoThanks);

			btnNoThanks.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SharedPreferenceUtil.putValue("oneTimeAsk", "1");
					SharedPreferenceUtil.save();
				}
			});
			// Clears the entry and leaves the dialog open.
			btnDisApprove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edtCode.setText("");
					SharedPreferenceUtil.putValue("oneTimeAsk", "1");
					SharedPreferenceUtil.save();
				}
			});
			// The trimmed entry is compared case-insensitively with the stored code, and the date
			// window is re-checked at tap time. Success sets "fromGiveAway", which lifts the
			// two-city limit in onItemClick, and opens AddPlace.
			btnApprove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferenceUtil.putValue("oneTimeAsk", "1");
					SharedPreferenceUtil.save();
					if (edtCode.getText().toString().trim().length() > 0) {
						if (edtCode.getText().toString().toLowerCase().trim().equalsIgnoreCase(SharedPreferenceUtil.getString("code", ""))) {
							if (ValidateDateTime()) {
								showToast("Congratulation, your code is successful");
								SharedPreferenceUtil.putValue("fromGiveAway", "1");
								SharedPreferenceUtil.save();
								Intent intent = new Intent(HomeScreen.this, AddPlace.class);
								startActivity(intent);
								dialog.dismiss();
							} else {
								showToast("Oops!!! Giveaway code expire");
							}
						} else {
							showToast("Please enter valid code");
						}
					} else {
						showToast("Please enter code");
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position equal to the stored city count is the trailing add card; any other position opens
	 * that city's details. On the add card, a locked app with 2 or more cities gets the giveaway
	 * dialog during its window, otherwise the upgrade dialog. With one city, tapping position 1
	 * goes straight to AddPlace.
	 */
	@Override
	public void onItemClick(int pos) {
		if (!isDelete) {
			if (pos != m_MainDBAdapter.getAllData().size()) {
				selectedCityNumber = pos;
				Intent intent = new Intent(HomeScreen.this, DetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
			}else {
				if (!SharedPreferenceUtil.getString("inApp", "0").equalsIgnoreCase("1") && !SharedPreferenceUtil.getString("fromGiveAway", "0").equalsIgnoreCase("1")) {
					
					if (m_MainDBAdapter.getAllData().size() >= 2) {
						if (isGiveAwayDay()) {
							giveAwayDialog();
						}else {
							final Dialog dialog = new Dialog(HomeScreen.this);
							dialog.setContentView(R.layout.layout_dialog);
							dialog.setTitle(null);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							Button btnInApp = (Button)dialog.findViewById(R.id.btnUnlockMoreFeatures);
							Button btnNoThanks = (Button)dialog.findViewById(R.id.btnNoThanks);
							Button btnRestore = (Button)dialog.findViewById(R.id.btnRestore);
								
							btnNoThanks.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							btnInApp.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										navigate().toPurchasePassportActivityForResult();
										dialog.dismiss();
									}
								});
							btnRestore.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										restore();
										dialog.dismiss();
									}
								});
							dialog.show();
						}
					}else {
						Intent intent = new Intent(HomeScreen.this, AddPlace.class);
						startActivity(intent);
					}
					
				}else {
					Intent intent = new Intent(HomeScreen.this, AddPlace.class);
					startActivity(intent);	
				}
			}
		}
		// The click that follows a delete is skipped above, and the flag is reset here so the next
		// click works normally.
		if (isDelete) {
			isDelete = false;
		}
	}

	/**
	 * True only strictly between the start and end times. Values saved from the registration
	 * response override the resource defaults. A parse failure gives false.
	 */
	private boolean isGiveAwayDay() {
		try {
			Log.e("", "startDate "+SharedPreferenceUtil.getString("startDate", getString(R.string.startDate_giveaway)));
			Log.e("", "endDate "+SharedPreferenceUtil.getString("endDate", getString(R.string.endDate_giveaway)));
			String endDate = SharedPreferenceUtil.getString("endDate", getString(R.string.endDate_giveaway));
			String startDate = SharedPreferenceUtil.getString("startDate", getString(R.string.startDate_giveaway));
			if (((new Date().getTime() < parseDate(endDate).getTime()))	&& parseDate(startDate).getTime() < (new Date().getTime())) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Parses the "hh:mm a MM/dd/yyyy" pattern in New York time, so the window does not depend on
	 * the device's time zone.
	 */
	private Date parseDate(String text) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a MM/dd/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return dateFormat.parse(text);
    }
	/**
	 * Same window test as isGiveAwayDay, repeated when the code is submitted.
	 */
	protected boolean ValidateDateTime() {
		String endDate = SharedPreferenceUtil.getString("endDate", getString(R.string.endDate_giveaway));
		String startDate = SharedPreferenceUtil.getString("startDate", getString(R.string.startDate_giveaway));
		try {
			if (((new Date().getTime() < parseDate(endDate).getTime()))	&& parseDate(startDate).getTime() < (new Date().getTime())) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sets up the billing helper and queries owned items for the SKU "com.ixnevik". If it is
	 * owned, the UI thread saves "inApp" = "1" and restarts through SplashActivity; otherwise it
	 * shows a not-owned toast. A failed setup only logs.
	 */
	protected void restore() {
		final IabHelper iabHelper = new IabHelper(HomeScreen.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.enableDebugLogging(true);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.e("IAB", "SETUP FINISHED");
				if (!result.isSuccess()) {
					Log.e("IAB", "SETUP NOT OK");
				}else{
					Log.e("IAB", "SETUP OK");
					iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				           
						 			@Override
				               public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				                   Log.e("IAB", "Query inventory finished.");
				                   if (result.isFailure()) {
				                       Log.e("IAB", "Failed to query inventory: " + result);
				                   }
				                   else {
				                       Log.e("IAB", "Query inventory was successful.");
				                       boolean mIsPremium = inv.hasPurchase("com.ixnevik");  //Determine if user has purchased the premium item
				                       Purchase p = inv.getPurchase("com.ixnevik");
				                       if (p != null){
				                    	   Log.e("IAB PURCHASE STATE", IabHelper.getResponseDesc(p.getPurchaseState()));
				                       }
				                       else{
				                    	   Log.e("IAB PURCHASE STATE", "Purchase is null");
				                       }
				                       Log.e("IAB", "User is "+(mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				                       Log.e("", "mIsPremium == "+mIsPremium);
				                       if (mIsPremium) {
				                    	   Log.e("", "In App from base activity == 1");
				                    	   try {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													showToast("Item restored successfully");
				                    	    	   SharedPreferenceUtil.putValue("inApp", "1");
			    	                       		   SharedPreferenceUtil.save();
			    	                       		   Intent intent = new Intent(HomeScreen.this, SplashActivity.class);
					  			               	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					  			                   startActivity(intent);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}	
										
									}else{
										
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												showToast("Failure to consume since item is not owned.");
											}
										});
										
										
									}
				               }
				           }
				           });
					
				}
				
			}
		});
	}
	

	/**
	 * Only request code 2012 is handled here. RESULT_OK counts as a purchase and any other result
	 * as a failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(2012 == requestCode) {
			if(RESULT_OK == resultCode) {
				dealWithSuccessfulPurchase();
			} else {
				dealWithFailedPurchase();
			}
		}
	}
	
	/**
	 * Public with a View parameter so it can serve as a click handler for a purchase button.
	 */
	public void onPurchaseItemClick(View v) {
		navigate().toPurchasePassportActivityForResult();
	}
	
	/**
	 * Saving "inApp" = "1" turns off ads and the city limit, which take effect after the restart
	 * through SplashActivity.
	 */
	private void dealWithSuccessfulPurchase() {
		popToast("Congratulations! You have been upgraded to full version");
		SharedPreferenceUtil.putValue("inApp", "1");
		SharedPreferenceUtil.save();
		Intent intent1 = new Intent(HomeScreen.this, SplashActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent1);
	}

	/**
	 * The static IabHelper flags give the failure reason; each is reset after use so its message
	 * shows only once.
	 */
	private void dealWithFailedPurchase() {
		if (IabHelper.isAlreadyPurchesd) {
			popToast("Item is already owned. Please click on restore to upgrade the app.");
			IabHelper.isAlreadyPurchesd = false;
		}else if (IabHelper.isInAppDialogClose) {
			popToast("You have pressed back or canceled a dialog");
			IabHelper.isInAppDialogClose = false;
		}else {
			popToast("Failed to purchase");
		}
	}
	
	/**
	 * Action codes: 1 inserts a current-location record, 2 overwrites it, 3 adds a searched city,
	 * 4 handles registration. Action 1 hides the loader whether or not the request failed; action
	 * 3 hides it in both branches.
	 */
	@Override
	public void onResponse(String response, int action, boolean isException,String _id) {
		
			if (action == 1) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						stopProgress();		
					}
				});
				if (!isException) {
					Log.e("", "response add location "+response);
					try {
						
						// City and country form the stored address id. If any part of the response
						// is missing, the exception skips the insert.
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray nearest_area_array = jsonObject2.getJSONArray("nearest_area");
						JSONObject nearest_area_object = nearest_area_array.getJSONObject(0);
						JSONArray areaName = nearest_area_object.getJSONArray("areaName");
						JSONObject areaNameObj = areaName.getJSONObject(0);
						String cityName = areaNameObj.getString("value");
						JSONArray country = nearest_area_object.getJSONArray("country");
						JSONObject countryObj = country.getJSONObject(0);
						String countryName = countryObj.getString("value");
						
						Log.e("", "Total add city 1 "+m_MainDBAdapter.getAllData().size());
						Weather_Model weather_Model = new Weather_Model();
						weather_Model.setIsCurrentLocation("1");
						weather_Model.setWeatherDescription(response);
						weather_Model.setFormattedAddressId(cityName + "," + countryName);
						// Inserts the record, asks widgets to update, and then rebuilds the cards
						// from the database.
						m_MainDBAdapter.addWeather(weather_Model);											
						
						Intent intent = new Intent();
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						sendBroadcast(intent);
						
						Log.e("", "Total add city 2 "+m_MainDBAdapter.getAllData().size());
						fillDataFromLocalDbAndSetAdapter();	
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}else if (action == 2) {
				if (!isException) {
					try {
						
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray nearest_area_array = jsonObject2.getJSONArray("nearest_area");
						JSONObject nearest_area_object = nearest_area_array.getJSONObject(0);
						JSONArray areaName = nearest_area_object.getJSONArray("areaName");
						JSONObject areaNameObj = areaName.getJSONObject(0);
						String cityName = areaNameObj.getString("value");
						JSONArray country = nearest_area_object.getJSONArray("country");
						JSONObject countryObj = country.getJSONObject(0);
						String countryName = countryObj.getString("value");
						weather_Model = new Weather_Model();
						weather_Model.setIsCurrentLocation("1");
						weather_Model.setWeatherDescription(response);
						weather_Model.setFormattedAddressId(cityName + "," + countryName);
						// Overwrites the record returned first by getAllData, matching
						// getCityName's choice of refresh.
						m_MainDBAdapter.updateWeather(weather_Model,m_MainDBAdapter.getAllData().get(0).getWeather_id());	
						
						Intent intent = new Intent();
						intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						sendBroadcast(intent);
						
						fillDataFromLocalDbAndSetAdapter();	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if (action == 3) {
				if (!isException) {
					try {
						Log.e("", "response ==> "+response);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								stopProgress();		
							}
						});
						
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray nearest_area_array = jsonObject2.getJSONArray("nearest_area");
						JSONObject nearest_area_object = nearest_area_array.getJSONObject(0);
						JSONArray areaName = nearest_area_object.getJSONArray("areaName");
						JSONObject areaNameObj = areaName.getJSONObject(0);
						String cityName = areaNameObj.getString("value");
						JSONArray country = nearest_area_object.getJSONArray("country");
						JSONObject countryObj = country.getJSONObject(0);
						String countryName = countryObj.getString("value");
						
						Weather_Model weather_Model = new Weather_Model();
						weather_Model.setIsCurrentLocation("0");
						weather_Model.setWeatherDescription(response);
						// The address id comes from the search text in the intent extra, but the
						// response must still parse before the record is stored.
						weather_Model.setFormattedAddressId(getIntent().getStringExtra("adress"));
						m_MainDBAdapter.addWeather(weather_Model);
						fillDataFromLocalDbAndSetAdapter();	
						// Widgets are notified only when this city is the only stored one.
						if (m_MainDBAdapter.getAllData().size() == 1) {
							Intent intent = new Intent();
						    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						    sendBroadcast(intent);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							stopProgress();		
						}
					});
					
				}		
		}else if (action == 4) {
			if (!isException) {
				if (!isException) {
					Log.e("", "response "+response);
					try {
						JSONObject jObject = new JSONObject(response);
						// success == 1 marks the device registered. A "details" object of type "1"
						// carries a giveaway window and code; saving them resets "oneTimeAsk" to
						// "0" so the next onCreate can offer the dialog.
						if (jObject.getInt("success") == 1) {
							
							SharedPreferenceUtil.putValue("isRegister", "1");
							SharedPreferenceUtil.save();
							
							jObject = jObject.getJSONObject("details");
							if (jObject.getString("type").equalsIgnoreCase("1")) {
								String startDate = jObject.getString("startdate").trim();
								String endDate = jObject.getString("enddate").trim();
								String code = jObject.getString("code").trim();
								
								Log.e("", "startDate = "+startDate);
								Log.e("", "endDate = "+endDate);
								Log.e("", "code = "+code);
								
								SharedPreferenceUtil.putValue("startDate", startDate);
								SharedPreferenceUtil.putValue("endDate", endDate);
								SharedPreferenceUtil.putValue("code", code);
								SharedPreferenceUtil.putValue("oneTimeAsk", "0");
								SharedPreferenceUtil.save();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
		}
	}
	
	/**
	 * Every key press asks widgets to update before the default key handling runs, including the
	 * back press that closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    sendBroadcast(intent);
		return super.onKeyDown(keyCode, event);
	}
}
