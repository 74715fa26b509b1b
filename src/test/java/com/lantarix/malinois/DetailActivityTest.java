/*
 * Robolectric tests of DetailActivity, the screen of one song. setUp routes HTTP to a fresh
 * VendorServer, runs AsyncTask work inline, gives the shadow media player a 60-second source, and
 * stores in MyValues the song, account and item number the screen reads. It then takes the
 * activity through create to resume, and tearDown stops the server. Each test checks one
 * behaviour: views and playback across the lifecycle, the volume curve, looping, the like count,
 * sharing and closing.
 */
package com.lantarix.malinois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    VendorServer vendor;
    ActivityController<DetailActivity> controller;
    DetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // proxy() points this JVM's HTTP proxy at the server, so the activity's requests, whatever
        // host they name, are answered by path; like counts start at 0 for each new server.
        vendor = new VendorServer().proxy();
        // Background work runs on the calling thread at once, so a request finishes before the
        // next assertion rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MediaInfo(60000, 0) means a 60 000 ms duration and no preparation delay, so any source
        // the player is given can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // what a tap on the second song of MainActivity's list stores
        MyValues.init();
        MyValues.putObject(new ItemData("Canary #2", "Malinois", R.drawable.waterslager1, R.drawable.france, R.raw.malinois2), "itemdata");
        MyValues.putObject("someone@example.com", "account");
        MyValues.putObject("2", "itemno");
        // setup() runs create, start, postCreate and resume and makes the window visible, so
        // playback has already begun when each test starts.
        controller = Robolectric.buildActivity(DetailActivity.class).setup();
        detail = controller.get();
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedSongAndPlaysItWithTheScreen() {
        assertEquals("Canary #2", text(R.id.item_name));
        assertEquals("Malinois", text(R.id.item_info));
        // getCreatedFromResId tells which drawable resource built each image, so the resources are
        // compared rather than the images themselves.
        assertEquals(R.drawable.waterslager1, shadowOf(((ImageView) detail.findViewById(R.id.item_photo)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.france, shadowOf(((ImageView) detail.findViewById(R.id.item_flag)).getDrawable()).getCreatedFromResId());
        assertTrue(((LinearLayout) detail.findViewById(R.id.myAdsLayout)).getChildAt(0) instanceof AdView);

        // The player must be playing the raw resource named in the stored ItemData.
        assertEquals(R.raw.malinois2, shadowOf(detail.mPlayer).getSourceResId());
        assertTrue(detail.mPlayer.isPlaying());
        controller.pause();
        assertFalse(detail.mPlayer.isPlaying());
        controller.resume();
        assertTrue(detail.mPlayer.isPlaying());
        // After destroy the player field must be cleared and the most recently created wake lock
        // must no longer be held.
        controller.pause().stop().destroy();
        assertNull(detail.mPlayer);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void seekBarSetsTheVolumeOnTheLogCurve() {
        // Worked numbers: 1 - ln 20 / ln 100 ≈ 1 - 2.996/4.605 ≈ 0.349 when the screen opens; at
        // progress 10 the expected value is 1 - ln 90 / ln 100 ≈ 0.023, within 1e-6.
        assertEquals(1 - Math.log(20) / Math.log(100), shadowOf(detail.mPlayer).getRightVolume(), 1e-6);
        ((SeekBar) detail.findViewById(R.id.volume)).setProgress(10);
        assertEquals(1 - Math.log(90) / Math.log(100), shadowOf(detail.mPlayer).getRightVolume(), 1e-6);
        // Both channels must get exactly the same value, hence a delta of 0.
        assertEquals(shadowOf(detail.mPlayer).getRightVolume(), shadowOf(detail.mPlayer).getLeftVolume(), 0);
    }

    @Test
    public void loopSwitchLoopsAndRestartsAStoppedPlayer() {
        // Pausing first makes the check meaningful: switching looping on must also restart a
        // player that is not playing.
        detail.mPlayer.pause();
        ((Switch) detail.findViewById(R.id.loop)).setChecked(true);
        assertTrue(detail.mPlayer.isLooping());
        assertTrue(detail.mPlayer.isPlaying());
    }

    @Test
    public void showsTheLikeCountAndALikeAddsOne() {
        // The count comes from the server's CrmLiked path. A click sends AddLike=1, the server
        // adds one for this App and ItemNo and answers 1, and idling the main looper runs the
        // screen's update of the label.
        assertEquals("0 people liked", text(R.id.item_liked));
        detail.findViewById(R.id.img_liked).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1 people liked", text(R.id.item_liked));
    }

    @Test
    public void shareOffersTheStoreLinkOfTheApp() {
        detail.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the actual send intent;
        // getNextStartedActivity takes it from Robolectric's record of started activities.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Malinois canary songs", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.lantarix.malinois", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closeFinishesTheScreen() {
        detail.findViewById(R.id.img_Close).performClick();
        // finish() sets isFinishing at once, before any lifecycle step runs.
        assertTrue(detail.isFinishing());
    }
}
