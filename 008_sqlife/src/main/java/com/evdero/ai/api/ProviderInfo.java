package com.evdero.ai.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProviderInfo {
    /** Providers in display order, each with the base URL of its API. */
    public static final Map<String, String> DEFAULT_BASE_URLS = new LinkedHashMap<>();

    static {
        DEFAULT_BASE_URLS.put("OpenAI", "https://api.openai.com/v1");
        DEFAULT_BASE_URLS.put("Anthropic", "https://api.anthropic.com/v1");
        DEFAULT_BASE_URLS.put("DeepSeek", "https://api.deepseek.com/v1");
        DEFAULT_BASE_URLS.put("Ollama", "http://localhost:11434/v1");
    }

    private ProviderInfo() {
    }

    /** An unknown provider has no default, which clears the base URL. */
    public static String getDefaultBaseUrl(String provider) {
        return DEFAULT_BASE_URLS.getOrDefault(provider, "");
    }
}
