package com.evdero.sqlife.utils;

/**
 * Stand-in for the app-store detection. It tells whether the app runs in an app store's sandbox,
 * where the store does the updates, so the preferences hide the app's own update settings. No
 * store is involved in this build: it reports no purchase, so the app counts as unpaid.
 */
public final class AppStoreDetector {
    private AppStoreDetector() {
    }

    /** The macOS App Sandbox names its container in this variable for every sandboxed process. */
    public static boolean isSandboxed() {
        return System.getenv("APP_SANDBOX_CONTAINER_ID") != null;
    }
}
