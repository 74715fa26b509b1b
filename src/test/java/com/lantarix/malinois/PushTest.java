/*
 * Robolectric tests of the push path and its storage. A RECEIVE broadcast built by message() must
 * reach GcmBroadcastReceiver, which starts GcmMessageHandler under a wake lock; running the
 * handler must post a notification and a toast and release the lock. Two tests open GCMMessageView
 * with the same intent, online and offline, and one exercises MySQLiteHelper's registration table.
 * ShadowTextToast is active only in the test whose @Config names it.
 */
package com.lantarix.malinois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Each test gets a fresh application, and with it empty system services and an empty database.
     */
    Application app = RuntimeEnvironment.getApplication();

    static Intent message() {
        // The action is the one GcmBroadcastReceiver handles; title and message are the extras the
        // handler and GCMMessageView are expected to show.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "New song").putExtra("message", "Canary #5 is in");
    }

    // The phone's part: a phone gives an app that targets SDK 29 or lower a text toast with a view
    // holding android.R.id.message; Robolectric's toast has no view
    @Implements(Toast.class)
    public static class ShadowTextToast extends ShadowToast {
        /**
         * Replaces Toast.makeText while the shadow is active. ShadowToast.makeText keeps the toast
         * recorded for getTextOfLatestToast, and the added FrameLayout holds a TextView with
         * android.R.id.message, so code that looks that view up finds the text.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            FrameLayout view = new FrameLayout(context);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }

    @Test
    @Config(shadows = ShadowTextToast.class)
    public void pushMessageIsNotifiedAndToasted() {
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started service can be read back.
        app.sendBroadcast(message());
        ShadowLooper.idleMainLooper();
        // Robolectric records started services instead of running them; this is the intent
        // startWakefulService sent, with its class set to GcmMessageHandler.
        Intent handle = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), handle.getComponent().getClassName());
        // startWakefulService acquires this wake lock, and it must stay held until the handler
        // finishes.
        PowerManager.WakeLock wakeful = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeful.isHeld());

        // handleIntent runs the handler's work synchronously on the recorded intent, which carries
        // the extra that completeWakefulIntent needs to release the lock; idling afterwards runs
        // anything posted to the main thread, such as the toast.
        Robolectric.buildIntentService(GcmMessageHandler.class, handle).create().handleIntent();
        ShadowLooper.idleMainLooper();

        // The notification is looked up by an id equal to the value of R.string.app_name.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        assertEquals("New song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Canary #5 is in", notification.extras.getString(Notification.EXTRA_TEXT));
        // The sound must be the package's raw resource malinois1, given as an android.resource
        // URI.
        assertEquals("android.resource://com.lantarix.malinois/" + R.raw.malinois1, notification.sound.toString());
        // contentIntent is a PendingIntent, and getSavedIntent returns the intent it wraps, which
        // must open GCMMessageView with the title.
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GCMMessageView.class.getName(), view.getComponent().getClassName());
        assertEquals("New song", view.getStringExtra("title"));
        assertEquals("Canary #5 is in", ShadowToast.getTextOfLatestToast());
        assertFalse(wakeful.isHeld());
    }

    @Test
    public void messageScreenShowsTheMessageAndGoesToTheSongs() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("jane+birds@example.com", "com.google"));
        GCMMessageView screen = Robolectric.buildActivity(GCMMessageView.class, message()).setup().get();
        assertEquals("New song", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Canary #5 is in", ((TextView) screen.findViewById(R.id.message)).getText().toString());
        WebView ads = screen.findViewById(R.id.webViewAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("jane+birds@example.com", Uri.parse(shadowOf(ads).getLastLoadedUrl()).getQueryParameter("acc"));

        ((ViewGroup) screen.findViewById(R.id.title).getParent()).getChildAt(2).performClick();
        // The third child of the title's parent, clicked just above, must start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageScreenOfflineHidesTheAds() {
        // Offline, the ads view must be INVISIBLE, which keeps its space, rather than GONE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GCMMessageView screen = Robolectric.buildActivity(GCMMessageView.class, message()).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.webViewAds).getVisibility());
    }

    @Test
    public void registrationStoreAddsFindsUpdatesAndDeletes() {
        MySQLiteHelper db = new MySQLiteHelper(app);
        // Id 0 is passed in, and the table assigns ids 1 and 2 in insertion order on the fresh
        // database; the lookups below rely on those ids.
        db.addGcmModel(new GcmModel(0, "sender", "id-1", "com.lantarix.malinois"));
        db.addGcmModel(new GcmModel(0, "other", "id-2", "com.lantarix.malinois"));

        GcmModel first = db.getGcmModel(1);
        assertEquals("id-1", first.getGcmId());
        // An absent id, or a sender and package pair with no match, gives null rather than an
        // exception.
        assertNull(db.getGcmModel(3));
        assertEquals(2, db.getGcmModel("other", "com.lantarix.malinois").getId());
        assertNull(db.getGcmModel("sender", "another.package"));
        assertEquals(2, db.getAllRows().size());

        first.setGcmId("id-3");
        // updateRow returns the number of rows changed, here one.
        assertEquals(1, db.updateRow(first));
        assertEquals("id-3", db.getGcmModel("sender", "com.lantarix.malinois").getGcmId());

        // After the first row is deleted, only the second remains.
        db.deleteRow(first);
        List<GcmModel> left = db.getAllRows();
        assertEquals(1, left.size());
        assertEquals("id-2", left.get(0).getGcmId());
    }
}
