/*
 * Handles each incoming push message on the IntentService worker thread. It reads the title and
 * message, posts a notification that opens GCMMessageView, wakes the screen for 30 seconds and
 * shows a styled toast on the main thread. title and message are kept in fields because the toast
 * runnable reads message after onHandleIntent has moved on. The wake lock held for the incoming
 * broadcast is released only after these steps.
 */
package com.lantarix.malinois;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.TimerTask;

public class GcmMessageHandler extends IntentService {

    Context context;
    Notification notification;
    String message, title;
    private Handler handler;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate(){super.onCreate(); context=getApplicationContext(); handler=new Handler();}

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        title = extras.getString("title");
        message = extras.getString("message");
        raiseMessage(context, title, message);
        showToast();
        // Ends the wakeful broadcast that started this service so its wake lock is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void raiseMessage(Context context, String ptitle, String pmessage){

        Intent viewIntent = new Intent(this, GCMMessageView.class);
        viewIntent.putExtra("title", ptitle);
        viewIntent.putExtra("message", pmessage);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the newest title and message.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.malinois1);
        // Waits 500 ms, vibrates 500 ms, pauses 500 ms, vibrates 500 ms again, then ends with a
        // 500 ms gap.
        long[] vibratepattern = { 500, 500, 500, 500, 500 };

        // build() exists only from Jelly Bean on, so older versions use getNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.malinois)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(ptitle)
                    .setContentText(pmessage).setContentIntent(pIntent)
                    .setLights(Color.BLUE, 500, 500)
                    .setSound(soundUri)
                    .setVibrate(vibratepattern)
                    .getNotification();
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.malinois)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(ptitle)
                    .setContentText(pmessage).setContentIntent(pIntent)
                    .setLights(Color.BLUE, 500, 500)
                    .setSound(soundUri)
                    .setVibrate(vibratepattern)
                    .build();
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed id R.string.app_name means each new message replaces the previous notification
        // rather than adding another.
        notificationManager.notify(R.string.app_name, notification);

        final PowerManager.WakeLock mWakelock;
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the timer below
        // releases it after 30000 ms and then cancels itself so its thread ends.
        mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"GCM_PUSH");
        mWakelock.acquire();

        final Timer buzztimer = new Timer();
        TimerTask releaseTask = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                buzztimer.cancel();
            }
        };

        buzztimer.schedule(releaseTask, 30000);
    }

    public void showToast(){
        handler.post(new Runnable() {
            @SuppressWarnings( "deprecation" )
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                View v = toast.getView();
                // Reaches into the default toast layout for its message TextView to restyle it:
                // larger white centred text with the app icon on the left and a gray background.
                TextView toastMessage = (TextView)v.findViewById(android.R.id.message);
                toastMessage.setTextSize(25);
                toastMessage.setTextColor(Color.WHITE);
                toastMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.malinois, 0, 0, 0);
                toastMessage.setGravity(Gravity.CENTER);
                toastMessage.setCompoundDrawablePadding(16);
                v.setBackgroundColor(getResources().getColor(R.color.gray));
                toast.show();
            }
        });
    }

}
