/*
 * Holds this package's cloud-to-device message permission name as a constant.
 */
package com.lantarix.malinois;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lantarix.malinois.android.gcm.permission.C2D_MESSAGE";
    }
}
