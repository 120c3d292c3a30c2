package com.zendelix.sdk.utils;

import androidx.annotation.Nullable;

/**
 * Helpers for addresses found in content.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The address with an http or https scheme: one without a scheme ("www.example.com/a.pdf" or
     * "//example.com/a.pdf") gets https.
     */
    public static String ensureHttpUrl(@Nullable String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        return "https://" + trimmed;
    }
}
