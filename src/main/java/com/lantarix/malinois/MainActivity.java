/*
 * Shows a fixed list of canary entries in a RecyclerView with banner and interstitial ads, an
 * analytics screen hit and a promo row fetched over the network. onCreate builds the list, starts
 * GetMyAds when a network is present, loads both ads and looks up a device account name. It then
 * either reads a stored push registration ID through MySQLiteHelper or, if no row exists, obtains
 * one in the background. When registration finishes, SetAdAccs stores the ID and loads an ad web
 * page. Clicks are wired in onResume: each click stores the item in MyValues, opens a store page
 * or DetailActivity, and may show the interstitial.
 */
package com.lantarix.malinois;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView sharedImage;
    Animation animScale;
    /**
     * Application context, set first in onCreate; getTracker, both adapters and the database
     * helper use it, so it must be assigned before any of them run.
     */
    Context context;

    RecyclerView rv;
    /**
     * Created in onCreate over itemDatas and created again by GetMyAds when a promo row is
     * appended.
     */
    RVAdapter adapter;

    private InterstitialAd interstitial;
    /**
     * Interstitial request, rebuilt by displayInterstitial whenever a show is attempted before
     * loading has finished.
     */
    AdRequest adRequestInts;
    private AdView adView;
    private AdRequest adRequest;

    /**
     * Backing list shared with the adapter: four fixed entries from initializeData, plus one promo
     * entry if GetMyAds succeeds.
     */
    private List<ItemData> itemDatas;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Lazily creates one Tracker per TrackerName and caches it, so later calls with the same key
     * return the same instance; every key uses the analytics ID from MyValues, and synchronized
     * guards the check-then-put on the map.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = analytics.newTracker(MyValues.GetAnalyticsID());
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
    /**
     * Keys for getTracker's cache; only APP_TRACKER is requested in this activity.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    private static final String TAG = "MainActivity";

    GoogleCloudMessaging gcm;
    /**
     * Sender ID passed to register, and used as projectId when the registration is stored and
     * looked up.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    /**
     * Registration ID, read from the database in onCreate or written by getRegId's background
     * thread.
     */
    String gcmRegID;

    /**
     * Name of the first account of type com.google, null if none exists, or "error" if the lookup
     * threw.
     */
    String account;

    /**
     * Ads parsed by GetMyAds; stays null if the request or the parsing fails.
     */
    private List<ModelMyAds> myAdList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        // Must run before any MyValues.putObject call, which happens on item clicks; a repeated
        // call keeps the existing map.
        MyValues.init();

        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Fills itemDatas before the adapter is created around it.
        initializeData();

        rv=(RecyclerView)findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RVAdapter(context, itemDatas);
        rv.setAdapter(adapter);
        rv.setItemAnimator(new DefaultItemAnimator());

        // Offline, the promo request is skipped and only the four fixed rows are shown.
        if (isNetworkAvailable()) {
            new GetMyAds().execute();
        }

        // The banner is built in code and inserted into myAdsLayout rather than declared in the
        // layout.
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyValues.GetAdBannerID());

        LinearLayout layout = (LinearLayout) findViewById(R.id.myAdsLayout);
        layout.addView(adView);

        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The interstitial is requested up front so it may be ready by the time a click calls
        // displayInterstitial.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(MyValues.GetAdIntersID());
        adRequestInts = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestInts);

        try {
            AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
            Account[] listAcc = manager.getAccounts();
            // Stops at the first Google account; if none matches, account stays null and is passed
            // on as it is.
            for (int i = 0; i < listAcc.length; i++) {
                if (listAcc[i].type.equals("com.google")) {
                    account = listAcc[i].name;
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Any exception from the account query leaves this marker in place of a name.
            account = "error";
        }

        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName(getResources().getString(R.string.app_name) + " / Screen-Of-Main");
        t.send(new HitBuilders.AppViewBuilder().build());

        // A stored row keyed by sender ID and package name means registration already happened, so
        // the network call and SetAdAccs are skipped; with no row and no network, neither runs on
        // this launch.
        MySQLiteHelper db=new MySQLiteHelper(context);
        GcmModel gcmModel = db.getGcmModel(PROJECT_NUMBER, getPackageName());
        if (gcmModel != null) {
            gcmRegID = gcmModel.getGcmId();
        }
        else {
            if (isNetworkAvailable()) {
                getRegId();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set on every resume, on whichever adapter is current at that moment.
        adapter.setOnItemClickListener(new RVAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Item, account and 1-based item number (position 2 is stored as "3") go into the
                // static MyValues map before the next screen starts.
                MyValues.putObject(itemDatas.get(position), "itemdata");
                MyValues.putObject(account, "account");
                MyValues.putObject(String.valueOf(position + 1), "itemno");

                // An entry whose info is "APP" opens the store page for the package name held in
                // link; every other entry opens DetailActivity.
                if (itemDatas.get(position).info.equals("APP")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + itemDatas.get(position).link));
                    startActivity(intent);
                }
                else {
                    Intent scrDetail = new Intent(context, DetailActivity.class);
                    startActivity(scrDetail);
                }

                // With the four fixed rows, nextInt(3) yields 0 to 2, so a click on position 0, 1
                // or 2 has a one-in-three chance of matching; once a promo row is appended,
                // nextInt(4) covers positions 0 to 3.
                Random rand = new Random();
                int intersValue = rand.nextInt(itemDatas.size() - 1);
                if (position == intersValue) {
                    displayInterstitial();
                }
            }
        });
    }
    /**
     * Shows the interstitial only if it has finished loading; otherwise this click shows nothing
     * and a fresh load starts, so a later click can show it.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        else {
            adRequestInts = new AdRequest.Builder().build();
            interstitial.loadAd(adRequestInts);
        }
    }

    /**
     * Builds four entries that share one flag image and differ only in number, photo and raw
     * resource.
     */
    private void initializeData(){
        itemDatas = new ArrayList<>();

        itemDatas.add(new ItemData(getString(R.string.canary) + " #1", "Malinois",
                R.drawable.malinois, R.drawable.france,
                R.raw.malinois1));
        itemDatas.add(new ItemData(getString(R.string.canary) + " #2", "Malinois",
                R.drawable.waterslager1, R.drawable.france,
                R.raw.malinois2));
        itemDatas.add(new ItemData(getString(R.string.canary) + " #3", "Malinois",
                R.drawable.waterslager2, R.drawable.france,
                R.raw.malinois3));
        itemDatas.add(new ItemData(getString(R.string.canary) + " #4", "Malinois",
                R.drawable.malinois, R.drawable.france,
                R.raw.malinois4));
    }

    /**
     * Called only when getRegId completes, with the new ID or null. A non-null ID is stored with
     * the sender ID and package name so the next onCreate finds it; addGcmModel does not use the
     * id of 1. A null ID becomes an empty string and nothing is stored. The web view then loads
     * the ad page with the locale, package, encoded account and ID, or is hidden when offline.
     */
    private void SetAdAccs(String regid) {
        if (regid == null) {
            regid = "";
        }
        else {
            MySQLiteHelper db=new MySQLiteHelper(context);
            GcmModel gcmModel = new GcmModel(1, PROJECT_NUMBER, regid, getPackageName());
            db.addGcmModel(gcmModel);
        }

        WebView webViewAds = (WebView) findViewById(R.id.webViewAds);
        if (isNetworkAvailable()) {
            try {
                webViewAds.loadUrl("https://assets.appvendor.example/ads/Home/Index?language="
                        + Locale.getDefault().getLanguage()+"&country="+ Locale.getDefault().getCountry() + "&app=" + getPackageName() + "&acc=" + Uri.encode(account) + "&gcmreg=" + regid
                );
            }
            catch (Exception ex) {

            }
        }
        else {
            webViewAds.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true whenever an active NetworkInfo exists, whatever its connection state, and false
     * only when there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null)
            return true;
        else
            return false;
    }

    /**
     * Registers on a background thread because register blocks on the network, then hands the
     * result to SetAdAccs on the UI thread.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The messaging instance is created once and reused by later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }
                    gcmRegID = gcm.register(PROJECT_NUMBER);

                } catch (final IOException ex) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // After an IOException gcmRegID keeps its previous value, which is null when
                // onCreate found no stored row, so SetAdAccs receives null.
                return gcmRegID;
            }

            @Override
            protected void onPostExecute(String regId) {
                SetAdAccs(regId);
            }
        }.execute(null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches promo ads while a non-cancelable spinner covers the screen, then appends one
     * randomly chosen ad as an extra list row.
     */
    class GetMyAds extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(
                    "language", lang));
            params.add(new BasicNameValuePair(
                    "country", country));
            try {
                // The locale is sent both in the URL query and as POST parameters; 10000 is the
                // timeout argument handed to HttpUtil.
                String jsonStr = HttpUtil.httpPost(
                        "http://finance.appvendor.example/api/Values/AppAds?app=" + getPackageName() + "&lang=" + lang + "&country=" + country,
                        "POST",
                        params,
                        10000 );

                Gson gson = new GsonBuilder().create();
                // TypeToken keeps the generic element type, so Gson builds ModelMyAds objects
                // rather than maps.
                Type dataListType = new TypeToken<Collection<ModelMyAds>>() {}.getType();
                myAdList = gson.fromJson(jsonStr, dataListType);
            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(final Void arg0) {
            try {
                // The spinner is dismissed first, so it closes even when no ad is added.
                pDialog.dismiss();

                // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
                // right away.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if(!myAdList.isEmpty()) {
                                Random rndAds = new Random();
                                // One ad is chosen at random; with three ads, for example,
                                // nextInt(3) picks index 0, 1 or 2.
                                int adsIndex = rndAds.nextInt(myAdList.size());

                                // The row uses the promo drawable and 0 as its raw resource, and
                                // also carries the ad's link and image URL.
                                itemDatas.add(new ItemData(
                                        myAdList.get(adsIndex).Title,
                                        myAdList.get(adsIndex).Content,
                                        R.drawable.myads,
                                        R.drawable.europe,
                                        0,
                                        myAdList.get(adsIndex).Link,
                                        myAdList.get(adsIndex).ImageUrl
                                ));

                                // A new adapter is set rather than notifying the old one, so the
                                // list is rebuilt with the extra row.
                                adapter = new RVAdapter(context, itemDatas);
                                rv.setAdapter(adapter);
                            }
                        } catch (Exception ex) { }
                    }
                });
            }
            catch (Exception ex) {}
        }
    }
}
