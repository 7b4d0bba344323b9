package com.evdero.sqlife.utils;

/**
 * Stand-in for the app's native (Rust) library, which starts the system tray icon. The library is
 * not part of this source, so no tray is ever started here.
 */
public final class Rust {
    private Rust() {
    }

    public static boolean isSystemTrayStarted() {
        return false;
    }
}
