package com.evdero.sqlife.ai;

import java.util.prefs.Preferences;

/** API keys of the language-model providers, one per provider, kept in the user's Preferences. */
public final class LlmPreferences {
    private LlmPreferences() {
    }

    private static String key(String provider) {
        return "llm.api-key." + provider;
    }

    public static String getApiKey(Preferences prefs, String provider) {
        return provider == null ? "" : prefs.get(key(provider), "");
    }

    /** A blank key removes the stored one. */
    public static void setApiKey(Preferences prefs, String provider, String apiKey) {
        if (provider == null) return;
        if (apiKey == null || apiKey.isBlank()) prefs.remove(key(provider));
        else prefs.put(key(provider), apiKey);
    }
}
