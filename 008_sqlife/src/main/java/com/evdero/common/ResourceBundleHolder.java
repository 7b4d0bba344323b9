package com.evdero.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the UI texts. A key missing from the bundle is shown as the given default, or as the key.
 */
public final class ResourceBundleHolder {
    public static final ResourceBundle bundle = ResourceBundle.getBundle("com.evdero.common.messages");

    private ResourceBundleHolder() {
    }

    public static String tr(String key) {
        return tr(key, key);
    }

    public static String tr(String key, String defaultValue) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
