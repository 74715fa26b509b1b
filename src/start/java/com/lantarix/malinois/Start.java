// The start: runs the app under Robolectric (the phone's stand-in here) the way a phone's launcher
// does, with the vendor's server replacement up on this machine, and prints what the screen shows.
// Not part of the test run: the README's run command calls it by name.
package com.lantarix.malinois;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        VendorServer vendor = new VendorServer().proxy();
        // the phone's part: it plays whatever sound it is given, and runs background work to its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();

        RecyclerView rv = main.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        System.out.println("== " + main.getTitle() + " ==");
        for (int i = 0; i < rv.getChildCount(); i++) {
            System.out.println(((TextView) rv.getChildAt(i).findViewById(R.id.item_name)).getText() + " | "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.item_info)).getText());
        }
        System.out.println("push registration stored: " + new MySQLiteHelper(context).getAllRows().size());
        vendor.stop();
    }
}
