/*
 * Holds permission name strings as compile-time constants in a nested permission class, so other
 * code refers to each permission by field instead of repeating its literal.
 */
package com.example.openappbaselib;

public final class Manifest {
    public static final class permission {

        public static final String ACCESS_DOWNLOAD_MANAGER = "com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER";

        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
