package com.lantarix.malinois;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    // The push service's RECEIVE broadcast: GcmMessageHandler handles it, holding a wake lock till it is done
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmMessageHandler.class));
    }
}
