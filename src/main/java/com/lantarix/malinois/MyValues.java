/*
 * Holds fixed ad and analytics IDs, plus a static string-keyed object map that MainActivity fills
 * before starting another screen.
 */
package com.lantarix.malinois;

import java.util.HashMap;
import java.util.Map;

public class MyValues {
    private static final String AD_BANNER_UNIT_ID = "YOUR_AD_BANNER_UNIT_ID";
    private static final String AD_INTERS_UNIT_ID = "YOUR_AD_INTERSTITIAL_UNIT_ID";
    private static final String ANALYTICS_ID = "YOUR_ANALYTICS_TRACKING_ID";
    /**
     * Null until init runs; getObject and putObject throw NullPointerException if called before
     * that.
     */
    private static Map<String, Object> values;

    /**
     * Creates the map only once, so later calls keep the existing entries.
     */
    public static void init() {
        if (values == null) {
            values = new HashMap<>();
        }
    }

    public static Object getObject(String key) {
        return values.get(key);
    }

    /**
     * Takes the value first and the key second, the reverse of Map.put; a repeated key overwrites
     * the earlier value.
     */
    public static void putObject(Object value, String key) {
        values.put(key, value);
    }

    public static String GetAdBannerID() {
        return AD_BANNER_UNIT_ID;
    }

    public static String GetAdIntersID() {
        return AD_INTERS_UNIT_ID;
    }

    public static String GetAnalyticsID() {
        return ANALYTICS_ID;
    }
}
