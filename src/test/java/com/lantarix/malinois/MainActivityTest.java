/*
 * Robolectric tests of MainActivity's song list and startup work. Each test gets a fresh
 * VendorServer with HTTP routed to it and runs AsyncTask work inline. start() builds and resumes
 * the activity, and row() lays the list out so its rows can be read and clicked. Tests cover no
 * network, the server down, one ad row appended from the server, taps on a song and on the ad, and
 * push registration on first start.
 */
package com.lantarix.malinois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    VendorServer vendor;

    @Before
    public void setUp() throws Exception {
        vendor = new VendorServer().proxy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View row(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rv);
        // measure(0, 0) passes UNSPECIFIED specs and layout gives a 1080×1920 box; until then the
        // RecyclerView has no child views. The child index equals the adapter position only while
        // all rows fit and the list is not scrolled.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineListsTheFourSongsAndRegistersNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = start();

        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Canary #" + (i + 1), text(row(main, i), R.id.item_name));
            assertEquals("Malinois", text(row(main, i), R.id.item_info));
        }
        // Offline, nothing may be written to the push registration table.
        assertTrue(new MySQLiteHelper(context).getAllRows().isEmpty());
    }

    @Test
    public void appendsOneHouseAdFromTheVendorAndShowsTheBanner() {
        MainActivity main = start();

        // Four songs plus one ad row from the server's AppAds answer make 5, and index 4 is that
        // ad.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
        // The pattern accepts either advertised app, so the test does not depend on which one the
        // app shows.
        assertTrue(text(row(main, 4), R.id.item_name).matches("(Waterslager|Timbrado) Canary Songs"));
        assertEquals("APP", text(row(main, 4), R.id.item_info));
        assertTrue(((LinearLayout) main.findViewById(R.id.myAdsLayout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void vendorDownLeavesTheFourSongs() {
        // With the server stopped before start, every request fails to connect, and the screen
        // must still show the four songs.
        vendor.stop();
        MainActivity main = start();

        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheSongOrTheAdvertisedAppInTheStore() {
        MainActivity main = start();

        row(main, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // A tap hands the song to DetailActivity through the static MyValues store, with itemno
        // counting from 1: row 1 is item 2.
        assertEquals("Canary #2", ((ItemData) MyValues.getObject("itemdata")).name);
        assertEquals("2", MyValues.getObject("itemno"));

        // Row 4 is the ad, and its tap must open a market: view of the advertised app instead of
        // DetailActivity.
        row(main, 4).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().matches("market://details\\?id=com\\.lantarix\\.(waterslager|timbrado)"));
    }

    @Test
    public void firstStartRegistersForPushOnceAndLoadsTheAdsPageWithTheId() {
        // A com.google account gives the app an account name, which must come back as the acc
        // parameter of the ads URL.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jane+birds@example.com", "com.google"));
        MainActivity main = start();
        List<GcmModel> stored = new MySQLiteHelper(main).getAllRows();
        assertEquals(1, stored.size());
        // The stored row's descr is the app's package name.
        assertEquals("com.lantarix.malinois", stored.get(0).getDescr());
        Uri ads = Uri.parse(shadowOf((WebView) main.findViewById(R.id.webViewAds)).getLastLoadedUrl());
        assertEquals(stored.get(0).getGcmId(), ads.getQueryParameter("gcmreg"));
        assertEquals("jane+birds@example.com", ads.getQueryParameter("acc"));

        // A second activity in the same test reuses the same database. Because register returns a
        // new random id on each call, one row and an unchanged gcmRegID show that registration did
        // not run again.
        MainActivity again = start();
        assertEquals(1, new MySQLiteHelper(main).getAllRows().size());
        assertEquals(stored.get(0).getGcmId(), again.gcmRegID);
    }
}
