/*
 * Shows the current weather for the selected city and routes the user to related screens. On
 * create it picks a layout from a stored device-size flag, starts crash reporting, opens the local
 * database and binds views. Unless the purchase flag "inApp" is "1", it also arms a repeating
 * interstitial ad. Every resume redraws the conditions from the shared
 * HomeScreen.allWeatherDataList at HomeScreen.selectedCityNumber, refreshes the pager and restarts
 * the ad timer, which onPause cancels. Swipes leave the screen or open daily or hourly detail, and
 * mark the coach overlay as seen. The add button limits new places unless a giveaway code or a
 * purchase is active; a purchase or a restore sets "inApp" and starts SplashActivity.
 */
package com.ixnevik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.viewpagerindicator.CirclePageIndicator;
import com.ixnevik.adapter.DetailPagerAdapter;
import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;
import com.ixnevik.utils.JazzyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are bound once in init() and read again by fillData() on every resume. When the purchase
 * flag is already "1" at creation, the interstitial, the ad request and the timer fields all stay
 * null.
 */
public class DetailActivity extends BlundellActivity {
    private JazzyViewPager jazzyViewPager;
    private InterstitialAd interstitial;
    private Typeface textFont;
    private AdRequest adRequest;
    private TextView tvUpText, tvDownText, txtCurrentTemp, txtCondition, tvDownImage, tvUpImage, txtConditionImage, txtCity, txtDate;
    private LinearLayout ll_MainContainer, ll_overly;

    private ImageView iv_Setttings, iv_Add, iv_share;

    private CirclePageIndicator mIndicator;
    private DetailPagerAdapter adapter;
    /**
     * The timer and its task form the single pending ad schedule; stopTimer() nulls both, so each
     * displayInterstitial() call builds a fresh pair.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created during construction on the main thread, so Runnables posted from the Timer thread or
     * from billing callbacks run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Opened in initDB(); this screen reads it only to count saved places when the add button is
     * pressed.
     */
    private MainDBAdapter m_MainDBAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the stored string "1" (any case) picks the compact layout; a missing key yields "0"
        // and the default layout.
        String deviceType = SharedPreferenceUtil.getString("isSmallDevice", "0");
        if (deviceType.equalsIgnoreCase("1")) {
            setContentView(R.layout.activity_detail_small);
        } else {
            setContentView(R.layout.activity_detail);
        }
        initCrashRepost();
        initDB();
        // Must run before the overlay check below, which uses ll_MainContainer and ll_overly bound
        // in init().
        init();
        String inApp = SharedPreferenceUtil.getString("inApp", "0");
        // After a purchase the interstitial stays null, so onResume also skips ad scheduling for
        // the life of this instance.
        if (!inApp.equalsIgnoreCase("1")) {
            interstatialAdMob();
        }
        // "firstTimeDetail" becomes "1" after any swipe or single tap handled by the gesture
        // listener. Until then the coach overlay is shown; in that case the main container keeps
        // the visibility set in the layout.
        String firstTime = SharedPreferenceUtil.getString("firstTimeDetail", "");
        if (firstTime.equalsIgnoreCase("1")) {
            ll_MainContainer.setVisibility(View.VISIBLE);
            ll_overly.setVisibility(View.GONE);
        } else {
            ll_overly.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setup crash reporting in a separate thread
     */
    private void initCrashRepost() {
        // init the crash repoter
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread with the application context, so the attach call
                // does not hold this activity.
                CrashReportHandler.attach(getApplicationContext());
            }
        }).start();
    }

    private void init() {
        jazzyViewPager = (JazzyViewPager) findViewById(R.id.pager);
        // valueOf needs the exact enum constant name; any other string throws
        // IllegalArgumentException while the screen is being created.
        jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.valueOf("CubeOut"));
        // The pager needs its adapter before the indicator is attached, because
        // CirclePageIndicator.setViewPager rejects a pager without an adapter.
        setAdapter();
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setFillColor(Color.parseColor("#000000"));
        mIndicator.setAlpha(0.4f);
        mIndicator.setViewPager(jazzyViewPager);
        ll_MainContainer = (LinearLayout) findViewById(R.id.ll_MainContainerr);
        // The icon font is applied in fillData() to the glyph TextViews, whose text comes from
        // string resources.
        textFont = Typeface.createFromAsset(getAssets(), "fonts/weathericons-regular-webfont.ttf");
        tvUpImage = (TextView) findViewById(R.id.txtUpTempImage);
        tvUpText = (TextView) findViewById(R.id.txtUpTempText);
        tvDownImage = (TextView) findViewById(R.id.txtDownTempImage);
        tvDownText = (TextView) findViewById(R.id.txtDownTempText);
        txtCurrentTemp = (TextView) findViewById(R.id.currentTemp);
        txtCondition = (TextView) findViewById(R.id.textSunny);
        txtConditionImage = (TextView) findViewById(R.id.textFont);
        Animation logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom1);
        // The zoom animation starts once per creation and is not restarted on resume.
        txtConditionImage.startAnimation(logoMoveAnimation);

        txtCity = (TextView) findViewById(R.id.txtCity);
        txtDate = (TextView) findViewById(R.id.txtDate);
        iv_Setttings = (ImageView) findViewById(R.id.iv_Setttings);
        iv_Add = (ImageView) findViewById(R.id.iv_Add);
        iv_share = (ImageView) findViewById(R.id.iv_share);

        ll_overly = (LinearLayout) findViewById(R.id.coach_mark_master_view);
        // Each of the three views gets its own listener and GestureDetector. Setting one on the
        // content root catches swipes that start outside the overlay and the container, so all
        // three lead to the same actions.
        ll_overly.setOnTouchListener(new OnSwipeTouchListener(this));
        ll_MainContainer.setOnTouchListener(new OnSwipeTouchListener(this));
        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));
    }

    /**
     * Create and open the local database
     */
    private void initDB() {
        m_MainDBAdapter = new MainDBAdapter(this);
        // The database is created, if needed, before it is opened; the adapter stays open for this
        // activity's lifetime.
        m_MainDBAdapter.createDatabase();
        m_MainDBAdapter.open();
    }

    protected void onResume() {
        super.onResume();
        // The flag is checked again because a swipe up or down sets it and then opens another
        // screen; on return, the overlay is hidden here.
        String firstTime = SharedPreferenceUtil.getString("firstTimeDetail", "");
        if (firstTime.equalsIgnoreCase("1")) {
            ll_overly.setVisibility(View.GONE);
            ll_MainContainer.setVisibility(View.VISIBLE);
        }
        // Both calls read the shared list, so changes made elsewhere, such as the temperature unit
        // in settings, show when the user returns. setAdapter() only notifies the adapter that
        // already exists.
        fillData();
        setAdapter();
        // Non-null only when ads were set up in onCreate; this restarts the one-minute wait that
        // onPause cancelled.
        if (interstitial != null) {
            displayInterstitial();
        }
    }

    /**
     * Set up the interstitial ad and start its timer
     */
    private void interstatialAdMob() {
        interstitial = new InterstitialAd(DetailActivity.this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));
        // A single request is built here and reused for every later load.
        adRequest = new AdRequest.Builder().build();
        displayInterstitial();
    }

    /**
     * Stop Timer
     */
    private void stopTimer() {
        // Nulling both fields makes repeated calls harmless, and lets displayInterstitial() test
        // for a fresh start.
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops any ad from loading while the screen is hidden; onResume schedules
        // it again.
        stopTimer();
    }

    /**
     * Load and show the interstitial after one minute, again after each close
     */
    private void displayInterstitial() {
        // Clears any earlier schedule first, so calls from onCreate, onResume and onAdClosed keep
        // at most one timer alive.
        stopTimer();

        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {

                // TimerTask.run executes on the Timer's own thread, so the ad work is posted to
                // the main-thread handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (adRequest != null) {
                            // Cancelling on the first tick means the 60000 ms period never fires
                            // twice. The next cycle starts only from onAdClosed or the next
                            // onResume, and a load that never reports onAdLoaded schedules nothing
                            // further.
                            stopTimer();
                            interstitial.loadAd(adRequest);
                            interstitial.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    // isLoaded() is checked again before show() so that show() is
                                    // never called on an ad that is not ready.
                                    if (interstitial.isLoaded()) {
                                        interstitial.show();
                                    }
                                }

                                public void onAdClosed() {
                                    Log.e("", "Ad Closed.");
                                    // Closing restarts the full one-minute delay. For example, an
                                    // ad shown one minute after resume and closed ten seconds
                                    // later loads again about seventy seconds after the resume.
                                    displayInterstitial();
                                }
                            });
                        }
                    }
                });
            }
        };
        // The first run comes 60000 ms after scheduling; the repeat period matters little because
        // the first run cancels the timer.
        timer.schedule(timerTask, 60000, 60000);
    }

    /**
     * Set Pager Adapter
     */
    private void setAdapter() {
        // The adapter is built once from the shared list and the city index as they stand at that
        // moment; later calls only ask it to redraw from the same list.
        if (adapter == null) {
            adapter = new DetailPagerAdapter(DetailActivity.this, HomeScreen.allWeatherDataList, HomeScreen.selectedCityNumber, jazzyViewPager);
            jazzyViewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fill screen data
     */
    private void fillData() {
        // The whole body shares one try block. A missing key or an index out of range is printed,
        // and every step after the failing one is skipped. The click listeners set here replace
        // those from the previous resume.
        try {
            // The share click hides these three icons for the screenshot; this resume makes them
            // visible again after the chooser returns.
            iv_share.setVisibility(View.VISIBLE);
            iv_Add.setVisibility(View.VISIBLE);
            iv_Setttings.setVisibility(View.VISIBLE);
            iv_Setttings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent m_Intent = new Intent(DetailActivity.this, SettingActivity.class);
                    startActivity(m_Intent);
                }
            });
            iv_Add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Users who bought the upgrade go straight to AddPlace with no limit.
                    if (SharedPreferenceUtil.getString("inApp", "0").equalsIgnoreCase("1")) {
                        Intent intent = new Intent(DetailActivity.this, AddPlace.class);
                        startActivity(intent);
                    } else if (!SharedPreferenceUtil.getString("inApp", "0").equalsIgnoreCase("1")
                            && !SharedPreferenceUtil.getString("fromGiveAway", "0").equalsIgnoreCase("1")) {
                        // Free users without a giveaway may add while fewer than two rows are
                        // saved. With one saved place, 1 < 2 opens AddPlace; with two saved
                        // places, the flow moves on to the giveaway or purchase dialog.
                        Boolean b = m_MainDBAdapter.getAllData().size() < 2 ? true : false;
                        if (b) {
                            Intent intent = new Intent(DetailActivity.this, AddPlace.class);
                            startActivity(intent);

                        } else if (isGiveAwayDay()) {
                            final Dialog dialog = new Dialog(DetailActivity.this);
                            dialog.setContentView(R.layout.layout_giveaway_dailog);
                            dialog.setTitle(null);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            final EditText edtCode = (EditText) dialog.findViewById(R.id.edtCode);
                            // The field starts out holding the stored "code" value, or empty text
                            // when none is stored.
                            edtCode.setText(SharedPreferenceUtil.getString("code", ""));
                            Button btnApprove = (Button) dialog.findViewById(R.id.btnApprove);
                            Button btnDisApprove = (Button) dialog.findViewById(R.id.btnDisApprove);
                            Button btnNoThanks = (Button) dialog.findViewById(R.id.btnNoThanks);
                            btnNoThanks.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Declining records "oneTimeAsk" as "1" and closes the dialog.
                                    SharedPreferenceUtil.putValue("oneTimeAsk", "1");
                                    SharedPreferenceUtil.save();
                                }
                            });
                            btnDisApprove.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Disapprove clears the field and records the same flag, but
                                    // leaves the dialog open.
                                    edtCode.setText("");
                                    SharedPreferenceUtil.putValue("oneTimeAsk", "1");
                                    SharedPreferenceUtil.save();
                                }
                            });
                            btnApprove.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Empty or whitespace-only input gets the "Please enter code"
                                    // toast and changes nothing.
                                    if (edtCode.getText().toString().trim().length() > 0) {
                                        // The match trims the input and ignores case, so the input
                                        // "  AbC " matches a stored "abc".
                                        if (edtCode.getText().toString().toLowerCase().trim()
                                                .equalsIgnoreCase(SharedPreferenceUtil.getString("code", ""))) {

                                            // The window is checked again at click time. If the
                                            // end time passes while the dialog is open, an
                                            // otherwise valid code gets the "expire" toast.
                                            if (ValidateDateTime()) {
                                                showToast("Congratulation, your code is successful");
                                                // With "fromGiveAway" set to "1", later add clicks
                                                // reach the final else branch and open AddPlace with
                                                // no place limit.
                                                SharedPreferenceUtil.putValue("fromGiveAway", "1");
                                                SharedPreferenceUtil.save();
                                                Intent intent = new Intent(DetailActivity.this, AddPlace.class);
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
                        } else {

                            final Dialog dialog = new Dialog(DetailActivity.this);
                            dialog.setContentView(R.layout.layout_dialog);
                            dialog.setTitle(null);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            Button btnInApp = (Button) dialog.findViewById(R.id.btnUnlockMoreFeatures);
                            Button btnNoThanks = (Button) dialog.findViewById(R.id.btnNoThanks);
                            Button btnRestore = (Button) dialog.findViewById(R.id.btnRestore);
                            btnNoThanks.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            btnInApp.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // onActivityResult handles only request code 2012 and sets the
                                    // purchase flag on RESULT_OK.
                                    navigate().toPurchasePassportActivityForResult();
                                    dialog.dismiss();
                                }
                            });
                            btnRestore.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // restore() returns at once and the dialog closes right away;
                                    // the outcome arrives later as a toast.
                                    restore();
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    } else {

                        // Reached when "inApp" is not "1" and "fromGiveAway" is "1".
                        Intent intent = new Intent(DetailActivity.this, AddPlace.class);
                        startActivity(intent);
                    }
                }
            });
            iv_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icons are hidden so the capture below leaves them out.
                    iv_share.setVisibility(View.INVISIBLE);
                    iv_Add.setVisibility(View.INVISIBLE);
                    iv_Setttings.setVisibility(View.INVISIBLE);
                    // saveBitmap() sets imagePath, which EXTRA_STREAM reads below, so it must run
                    // before the intent is built. imagePath is set even when writing the file
                    // fails.
                    Bitmap bitmap = takeScreenshot();
                    saveBitmap(bitmap);
                    final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.setType("image/*");
                    String PACKAGE_NAME = getApplicationContext().getPackageName();
                    // The link text is the resource prefix followed by this app's package name.
                    SpannableString s = new SpannableString(getResources().getString(R.string.weatherurl) + PACKAGE_NAME);
                    Linkify.addLinks(s, Linkify.ALL);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // String.split returns at least one element for any non-null string, so this
                    // branch runs whenever the query exists. The city is the text before the first
                    // comma: "Paris,France" gives "Paris".
                    if (HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query").split(",").length > 0) {

                        sharingIntent.putExtra(
                                android.content.Intent.EXTRA_TITLE,
                                "Current weather in "
                                        + HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query")
                                        .split(",")[0] + " shared via " + getResources().getString(R.string.weathertag) + s);
                        sharingIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "Current weather in "
                                        + HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query")
                                        .split(",")[0] + " shared via " + getResources().getString(R.string.weathertag) + s);

                    }
                    // Points the share at the file that saveBitmap() has just written.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath + "")));
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            });
            // The label is set only when the query holds a comma; "Paris,France" shows "PARIS,
            // FRANCE". Without a comma, the label keeps its previous text.
            if (HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query") != null)
                if (HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query").split(",").length > 1) {
                    txtCity.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query")
                            .split(",")[0].toUpperCase() + ", "
                            + HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("query").split(",")[1].toUpperCase());
                }
            txtConditionImage.setTypeface(textFont);
            tvDownImage.setTypeface(textFont);
            tvDownImage.setText(R.string.down);
            tvUpImage.setTypeface(textFont);
            tvUpImage.setText(R.string.up);

            // The default is "F". Only "C", in any case, picks the Celsius keys; any other value
            // uses Fahrenheit. Each value gets a degree sign appended.
            if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C")) {
                tvDownText.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("mintempC")
                        + "\u00B0");
                tvUpText.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("maxtempC")
                        + "\u00B0");
                txtCurrentTemp.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("temp_C")
                        + "\u00B0");
            } else {
                tvDownText.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("mintempF")
                        + "\u00B0");
                tvUpText.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("maxtempF")
                        + "\u00B0");
                txtCurrentTemp.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("temp_F")
                        + "\u00B0");
            }
            txtCondition.setText(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("value"));
            // getTime() converts the observation time into the device time zone and the chosen
            // clock format.
            txtDate.setText(getTime(HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber)
                    .get("observation_time")));
            Log.e("", HomeScreen.allWeatherDataList.get(0).get("currentData").size() + "");
            // The icon name is the last path segment without ".png"; for example, "a/b/c.png"
            // gives "c".
            String imageName = HomeScreen.allWeatherDataList
                    .get(0)
                    .get("currentData")
                    .get(HomeScreen.selectedCityNumber)
                    .get("imagename")
                    .split("/")[HomeScreen.allWeatherDataList.get(0).get("currentData").get(HomeScreen.selectedCityNumber).get("imagename")
                    .split("/").length - 1].replace(".png", "");
            // The same icon name picks both the glyph string resource and the background drawable.
            txtConditionImage.setText(getString(AppUtils.getImgWeather(imageName)));
            ll_MainContainer.setBackgroundResource(AppUtils.getBackground(imageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the current time lies within the giveaway period
     */
    private boolean isGiveAwayDay() {
        try {
            // Stored dates take precedence over the resource defaults. Both ends are exclusive,
            // and a date that cannot be parsed makes the result false.
            String endDate = SharedPreferenceUtil.getString("endDate", getString(R.string.endDate_giveaway));
            String startDate = SharedPreferenceUtil.getString("startDate", getString(R.string.startDate_giveaway));
            if (new Date().getTime() < parseDate(endDate).getTime()) {
                if (parseDate(startDate).getTime() < new Date().getTime()) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parse a giveaway date given in New York time
     */
    private Date parseDate(final String text) throws ParseException {
        // The pattern uses 12-hour "hh" with an AM/PM marker in the default locale. The fixed New
        // York zone lets the giveaway bounds mean the same instant on every device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a MM/dd/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return dateFormat.parse(text);
    }

    /**
     * Applies the same exclusive window test as isGiveAwayDay(), checked when the approve button
     * is pressed. A parse failure returns false, which the caller reports as an expired code.
     */
    protected boolean ValidateDateTime() {
        String endDate = SharedPreferenceUtil.getString("endDate", getString(R.string.endDate_giveaway));
        String startDate = SharedPreferenceUtil.getString("startDate", getString(R.string.startDate_giveaway));
        try {
            if (new Date().getTime() < parseDate(endDate).getTime()) {
                if (parseDate(startDate).getTime() < new Date().getTime()) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Swipe Gestures
     */
    public class OnSwipeTouchListener implements android.view.View.OnTouchListener {

        /**
         * Each listener owns one detector, and onTouch feeds every event into it.
         */
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        /**
         * A left swipe only writes a log line.
         */
        public void onSwipeLeft() {
            Log.e("", "onSwipeLeft");
        }

        /**
         * A right swipe marks the overlay as seen, then closes with the same slide animation as
         * the back key.
         */
        public void onSwipeRight() {
            Log.e("", "onSwipeRight");
            SharedPreferenceUtil.putValue("firstTimeDetail", "1");
            SharedPreferenceUtil.save();
            finish();
            overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);
        }

        /**
         * An upward swipe opens daily detail; this activity stays on the back stack, and its timer
         * is cancelled by onPause.
         */
        public void onSwipeTop() {
            SharedPreferenceUtil.putValue("firstTimeDetail", "1");
            SharedPreferenceUtil.save();
            Intent intent = new Intent(DetailActivity.this, DailyDetailActivity.class);
            startActivity(intent);
        }

        /**
         * A downward swipe opens hourly detail.
         */
        public void onSwipeBottom() {
            Log.e("", "onSwipeBottom");
            SharedPreferenceUtil.putValue("firstTimeDetail", "1");
            SharedPreferenceUtil.save();
            Intent intent = new Intent(DetailActivity.this, HourlyDetailActivity.class);
            startActivity(intent);
        }

        public boolean onTouch(View v, MotionEvent event) {
            // Because onDown returns true, the detector reports the down event as consumed, so the
            // view keeps receiving the rest of the gesture and a fling can be detected.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance is measured in MotionEvent pixels; the velocity threshold is in pixels per
             * second, as onFling reports it.
             */
            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                // The axis with the larger travel decides the direction. With dx = 150, dy = 40
                // and vx = 500, the result is a right swipe. A drag of dx = -80 stays under the
                // 100 px threshold and does nothing. When |dx| equals |dy|, neither branch
                // matches.
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    result = true;
                } else if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceY > 0)
                        onSwipeBottom();
                    else
                        onSwipeTop();
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.e("", "click view");
                // A single tap dismisses the overlay and records that it has been seen. It returns
                // the superclass result instead of consuming the tap.
                SharedPreferenceUtil.putValue("firstTimeDetail", "1");
                SharedPreferenceUtil.save();
                ll_overly.setVisibility(View.GONE);
                return super.onSingleTapUp(e);
            }

        }
    }

    private void restore() {
        // Each restore builds a new helper. Setup and the inventory query both complete through
        // callbacks, so this method returns before any result is known.
        IabHelper iabHelper = new IabHelper(DetailActivity.this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.e("IAB", "SETUP FINISHED");
                if (!result.isSuccess()) {
                    Log.e("IAB", "SETUP NOT OK");
                } else {
                    Log.e("IAB", "SETUP OK");

                    iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            Log.e("IAB", "Query inventory finished.");

                            if (result.isFailure()) {
                                Log.e("IAB", "Failed to query inventory: " + result);
                            } else {
                                Log.e("IAB", "Query inventory was successful.");

                                // Ownership is tested on the SKU string. The purchase record for
                                // the same SKU is fetched only so its state can be logged.
                                boolean mIsPremium = inv.hasPurchase("com.ixnevik");

                                Purchase p = inv.getPurchase("com.ixnevik");
                                if (p != null) {
                                    Log.e("IAB PURCHASE STATE", IabHelper.getResponseDesc(p.getPurchaseState()));
                                } else {
                                    Log.e("IAB PURCHASE STATE", "Purchase is null");
                                }

                                Log.e("IAB", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

                                Log.e("", "mIsPremium == " + mIsPremium);
                                if (mIsPremium) {
                                    Log.e("", "In App from base activity == 1");
                                    try {
                                        // Posted to the main-thread handler so that the toast, the
                                        // preference write and the activity start run on the UI
                                        // thread, whatever thread delivers the callback.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                showToast("Item restored successfully");
                                                SharedPreferenceUtil.putValue("inApp", "1");
                                                SharedPreferenceUtil.save();

                                                Intent intent = new Intent(DetailActivity.this, SplashActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // If the SKU is not owned, only a toast is shown and no flag
                                    // changes.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass call above.
        switch (requestCode) {
            case 2012:
                if (RESULT_OK == resultCode) {
                    dealWithSuccessfulPurchase();
                } else {
                    dealWithFailedPurchase();
                }
                break;
        }
    }

    private void dealWithSuccessfulPurchase() {
        // Sets the same flag and starts the same SplashActivity as a successful restore.
        popToast("Congratulations! You have been upgraded to full version");
        SharedPreferenceUtil.putValue("inApp", "1");
        SharedPreferenceUtil.save();
        Intent intent = new Intent(DetailActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void dealWithFailedPurchase() {
        // The already-owned case is checked first. Each static flag is cleared after its message,
        // so a later failure is not reported with an old reason.
        if (IabHelper.isAlreadyPurchesd) {
            popToast("Item is already owned. Please click on restore to upgrade the app.");
            IabHelper.isAlreadyPurchesd = false;
        } else if (IabHelper.isInAppDialogClose) {
            popToast("You have pressed back or canceled a dialog");
            IabHelper.isInAppDialogClose = false;
        } else {
            popToast("Failed to purchase");
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private CharSequence getTime(String time) {
        // The observation time is read as "hh:mm a" in English in UTC. It is then written in the
        // device zone, as "hh:mm a" when the "format" setting is "12" and as "HH:mm" otherwise.
        // For example, "06:30 PM" on a UTC+2 device gives "08:30 PM" or "20:30". Input that cannot
        // be parsed is returned unchanged.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        try {

            // The setting defaults to "24", so only an explicit "12" picks the AM/PM output.
            if (SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

                TimeZone zone = TimeZone.getDefault(); // get timezone of
                // device
                format.setTimeZone(zone);

                Date date = timeFormat.parse(time);
                Log.e("Time", "" + format.format(date));

                time = format.format(date);
            } else {
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

                TimeZone zone = TimeZone.getDefault(); // get timezone of
                // device
                format.setTimeZone(zone);

                Date dt = timeFormat.parse(time);
                Log.e("Time", "" + format.format(dt));

                // A new SimpleDateFormat uses the default time zone, so this output is also in
                // device time.
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
                time = format1.format(dt);

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;

    }

    /**
     * Formats the current moment in the device zone, using the same "format" setting rule as
     * getTime().
     */
    private String getCurrentTime() {
        if (SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

            TimeZone zone = TimeZone.getDefault(); // get timezone of device
            format.setTimeZone(zone);
            return format.format(new Date());
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            TimeZone zone = TimeZone.getDefault(); // get timezone of device
            format.setTimeZone(zone);
            return format.format(new Date());
        }

    }

    public Bitmap takeScreenshot() {
        // The bitmap comes from the drawing cache of the window's root view, so it holds the whole
        // window. The cache stays enabled after this call, and getDrawingCache() can return null
        // if the view cannot be drawn.
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Set by saveBitmap() and read when the share intent is built; it stays null until the first
     * share.
     */
    File imagePath;

    public void saveBitmap(Bitmap bitmap) {
        // The fixed file name means each share overwrites the previous image.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/weather.png");
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            // PNG is lossless, so the quality value of 100 has no effect. The try-with-resources
            // block closes the stream, and a write failure is only printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back key pressed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same slide animation as a right swipe, then still passes
        // the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
