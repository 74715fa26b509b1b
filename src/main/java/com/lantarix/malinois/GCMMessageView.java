/*
 * Shows a pushed message's title and text, taken from the intent extras that GcmMessageHandler
 * puts on its notification, above an ad page in a WebView. onCreate finds the first Google account
 * name for the ad request, loads the page only when a network is reported, and sends a screen view
 * to analytics. GoTips opens MainActivity.
 */
package com.lantarix.malinois;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

public class GCMMessageView extends Activity {

    String title,message,account;
    TextView txtmsg,txttitle;

    private final String ANALYTICS_CODE = "UA-XXXXXXXX-X";
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Creates one tracker per key on first use and caches it, so repeated calls return the same
     * instance.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(ANALYTICS_CODE);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcmmessage_view);

        Intent intent = getIntent();
        title=intent.getStringExtra("title");
        message=intent.getStringExtra("message");
        txttitle=(TextView)findViewById(R.id.title);
        txtmsg=(TextView)findViewById(R.id.message);
        txttitle.setText(title);
        txtmsg.setText(message);

        try{
            AccountManager manager = (AccountManager) getSystemService(Activity.ACCOUNT_SERVICE);
            Account[] listAcc = manager.getAccounts();
            // Takes the first account of type com.google; if none exists account stays null, and
            // if the lookup throws it becomes "error".
            for(int i = 0; i < listAcc.length; i++){
                if(listAcc[i].type.equals("com.google")){
                    account = listAcc[i].name;
                    break;}
            }
        }catch(Exception e){account="error";}

        WebView webViewAds=(WebView)findViewById(R.id.webViewAds);
        // Without a network the WebView is made invisible rather than gone, so it still keeps its
        // space in the layout.
        if (isNetworkAvailable()) {
            // The ad page receives the device language and country, the package name and the
            // URL-encoded account name; a failed load is ignored.
            try{webViewAds.loadUrl("http://assets.vendor.example/ads/Home/Index?language=" + Locale.getDefault().getLanguage() + "&country=" + Locale.getDefault().getCountry() + "&app=" + getPackageName() + "&acc=" + Uri.encode(account));}
            catch(Exception e){}
        }else{webViewAds.setVisibility(View.INVISIBLE);}

        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("PushMessageOf-"+getResources().getString(R.string.app_name));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void GoTips(View v){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever an active network is reported, without checking whether it is
        // connected.
        return activeNetworkInfo != null;
    }

}
