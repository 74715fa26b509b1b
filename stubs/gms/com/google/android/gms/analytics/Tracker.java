// Stand-in for Google Play services' analytics Tracker, which no registry serves: takes the app's
// calls and sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
