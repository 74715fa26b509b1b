/*
 * Shows one item's detail screen and plays its sound while the screen is open. onCreate reads the
 * item, account and item number from MyValues, fills the views and starts playback through Play.
 * It wires the volume seek bar and loop switch to the shared MediaPlayer, fetches the like count
 * in the background, loads a banner and an interstitial ad, and sends a screen view to analytics.
 * SetCrmLiked and GetCrmLiked both write crmLikedList and update item_liked. The wake lock and the
 * player are held from onCreate until onDestroy, while onPause and onResume pause and restart
 * playback.
 */
package com.lantarix.malinois;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailActivity extends AppCompatActivity {

    /**
     * Keys for getTracker; each key gets its own tracker, though all are created with the same
     * analytics ID.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Creates a tracker for a key on first request and caches it in mTrackers, so later calls with
     * that key return the same instance; synchronized so two threads can't both create one for the
     * same key.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = analytics.newTracker(MyValues.GetAnalyticsID());
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    ItemData itemData;
    TextView item_liked,item_name,item_desc,item_info;
    ImageView img_liked,item_photo,item_flag;
    String account,item_no;
    Animation animScale,animTranslate,animAlpha;
    Context context;
    static final String MARKET_URL_PREFIX= "https://play.google.com/store/apps/details?id=";

    /**
     * Created in Play and shared by the volume and loop listeners and the lifecycle methods;
     * onDestroy releases it and sets it to null.
     */
    MediaPlayer mPlayer;
    PowerManager.WakeLock wl;
    private SeekBar pvolume;
    private Switch swloop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        context=getApplicationContext();

        // The screen stays on, and a partial wake lock keeps the CPU running while the sound
        // plays; onDestroy releases the lock, pairing it with this acquire.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wl.acquire();

        animScale = AnimationUtils.loadAnimation(context, R.anim.anim_scale);
        animTranslate = AnimationUtils.loadAnimation(context, R.anim.anim_translate);
        animAlpha = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);

        // These three values must already be stored in MyValues by the screen that opens this one;
        // itemData is read right away below, so a missing entry stops onCreate.
        itemData= (ItemData)MyValues.getObject("itemdata");
        account= (String)MyValues.getObject("account");
        item_no= (String)MyValues.getObject("itemno");

        item_liked=(TextView)findViewById(R.id.item_liked);
        img_liked=(ImageView)findViewById(R.id.img_liked);
        item_name=(TextView)findViewById(R.id.item_name);
        item_name.setText(itemData.name);
        item_name.startAnimation(animAlpha);

        item_desc=(TextView)findViewById(R.id.item_info_title);
        item_info=(TextView)findViewById(R.id.item_info);
        item_info.setText(itemData.info);

        item_photo=(ImageView)findViewById(R.id.item_photo);
        item_photo.setImageResource(itemData.photoId);

        item_flag=(ImageView)findViewById(R.id.item_flag);
        item_flag.setImageResource(itemData.flagId);

        pvolume=(SeekBar)findViewById(R.id.volume);
        swloop=(Switch)findViewById(R.id.loop);
        // Progress is set before Play because Play reads it for the starting volume: 80 maps to
        // about 0.35 through GetVolume.
        pvolume.setProgress(80);
        Play();
        pvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                mPlayer.setVolume(GetVolume(progresValue), GetVolume(progresValue));
            }
        });
        swloop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning looping on or off also restarts the sound if it has finished playing.
                mPlayer.setLooping(isChecked);
                if(!mPlayer.isPlaying()){mPlayer.start();}
            }
        });

        // Fetches the current like count without adding one; the result shows in item_liked when
        // it arrives.
        new GetCrmLiked().execute();

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(MyValues.GetAdBannerID());
        LinearLayout layout = (LinearLayout) findViewById(R.id.myAdsLayout);
        layout.addView(adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Loaded now so it may be ready when the close icon calls displayInterstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MyValues.GetAdIntersID());
        adRequestInts = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestInts);

        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName(getResources().getString(R.string.app_name) +" / Screen-Of-" + itemData.name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    // Maps the 0..100 seek bar position onto a logarithmic volume curve
    private float GetVolume(int value){
        int maxVolume = 100;
        // Example: 80 gives 1 - log(20)/log(100) = 1 - 0.65 = 0.35, 90 gives 1 - 0.5 = 0.5, and 0
        // gives 1 - 1 = 0; for positions 0 through 99 the result rises from 0 to 1, steeply near
        // the top.
        return (1 - (float) (Math.log(maxVolume - value) / Math.log(maxVolume)));
    }

    private AdRequest adRequest;
    AdRequest adRequestInts;
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Stops any current sound, then creates a player for the item's sound at the seek bar's volume
     * and starts it; the loop switch is not read here, so a new player starts without looping.
     */
    public void Play(){
        Mute();
        mPlayer = MediaPlayer.create(context, itemData.soundId);
        mPlayer.setVolume(GetVolume(pvolume.getProgress()), GetVolume(pvolume.getProgress()));
        mPlayer.start();
    }
    /**
     * On the first Play mPlayer is still null and the exception from stop is swallowed, so that
     * call goes on without error; later calls stop the previous player.
     */
    private void Mute(){
        try{mPlayer.stop();}
        catch(Exception ex){}

    }

    /**
     * Click handler dispatched by view id; ids other than the three below are ignored.
     */
    public void ItemClicked(View v){

        switch (v.getId()){

            case R.id.img_liked:
                v.startAnimation(animScale);
                new SetCrmLiked().execute();
                break;
            case R.id.img_share:
                v.startAnimation(animTranslate);
                ShareLink();
                break;
            case R.id.img_Close:
                // nextInt(3) returns 0, 1 or 2, so an interstitial is tried on about one close in
                // three; the activity finishes in every case.
                Random rnd = new Random();
                int intersValue=rnd.nextInt(3);
                if (intersValue==1) {displayInterstitial();}
                finish();
                break;
        }
    }

    /**
     * Shows the interstitial only once it has loaded; otherwise it starts a new load so a later
     * call may find it ready.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {interstitial.show();}
        else{
            adRequestInts = new AdRequest.Builder().build();
            interstitial.loadAd(adRequestInts);
        }
    }
    @SuppressWarnings("deprecation")
    private void ShareLink() {
        Intent share_link = new Intent(android.content.Intent.ACTION_SEND);
        share_link.setType("text/plain");

        // Below Lollipop the older flag is used; from Lollipop on it is deprecated and
        // FLAG_ACTIVITY_NEW_DOCUMENT is set instead, which is why the deprecation warning is
        // suppressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            share_link.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        else
        {
            share_link.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        share_link.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_title));
        // The shared text is this app's store page link.
        share_link.putExtra(Intent.EXTRA_TEXT,MARKET_URL_PREFIX + getPackageName() );

        startActivity(Intent.createChooser(share_link, getString(R.string.share_link)));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock taken in onCreate, then stops and frees the player; null marks it
        // as released.
        wl.release();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses while the screen is hidden; onResume starts it again, and it also runs
        // right after onCreate, when Play has already started the player.
        mPlayer.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mPlayer.start();
    }

    /**
     * Filled by whichever like task finishes; only the first element's LikedCount is shown.
     */
    private List<ModelCrmLiked> crmLikedList;
    /**
     * Adds a like for this item and account (AddLike=1), then shows the updated count; a spinner
     * that can't be cancelled covers the screen until the request ends.
     */
    class SetCrmLiked extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(DetailActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("language", "en"));
            params.add(new BasicNameValuePair("country", "US"));
            try{
                // The account name is URL-encoded; the package name and item number go in as they
                // are.
                String url = "http://finance.vendor.example/api/Values/CrmLiked?App=" + context.getPackageName() + "&ItemNo=" + item_no + "&AccountName=" + Uri.encode(account) + "&AddLike=1";
                String jsonStr = HttpUtil.httpPost(url, "POST", params,10000);
                Gson gson = new GsonBuilder().create();
                Type dataListType = new TypeToken<Collection<ModelCrmLiked>>(){}.getType();
                // Any failure in the request or parsing is swallowed, leaving crmLikedList as it
                // was.
                crmLikedList = gson.fromJson(jsonStr, dataListType);
            } catch (Exception Exc) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try{
                // The dialog is dismissed first so it closes even if the count can't be shown.
                pDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {try {
                        // A null or empty list throws here; the exception is caught and the
                        // previous text stays.
                        item_liked.setText(String.valueOf(crmLikedList.get(0).LikedCount) + " " + getString(R.string.people_liked));
                        item_liked.startAnimation(animScale);
                        img_liked.startAnimation(animScale);
                    } catch (Exception exc) {}
                    }
                });
            }catch(Exception e){}
        }
    }
    /**
     * Reads the like count without adding a like and without a progress dialog; otherwise it
     * follows the same request, parse and display steps as SetCrmLiked.
     */
    class GetCrmLiked extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}
        @Override
        protected Void doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("language", "en"));
            params.add(new BasicNameValuePair("country", "US"));
            try{
                String url = "http://finance.vendor.example/api/Values/CrmLiked?App=" + context.getPackageName() + "&ItemNo=" + item_no;
                String jsonStr = HttpUtil.httpPost(url, "POST", params,10000);
                Gson gson = new GsonBuilder().create();
                Type dataListType = new TypeToken<Collection<ModelCrmLiked>>(){}.getType();
                crmLikedList = gson.fromJson(jsonStr, dataListType);
            } catch (Exception Exc) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            item_liked.setText(String.valueOf(crmLikedList.get(0).LikedCount) + " " + getString(R.string.people_liked));
                            item_liked.startAnimation(animScale);
                            img_liked.startAnimation(animScale);
                        } catch (Exception exc) {}
                    }
                });
            }catch(Exception e){}
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
