package com.cyvirix.android.util;

/**
 * Formats values for display.
 */
public class TextFormatters {
    /**
     * A URL as shown to the user: without its scheme, a leading "www." and a trailing slash,
     * e.g. "https://www.example.com/" gives "example.com".
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String formatted = url.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").replaceFirst("^www\\.", "");
        return formatted.endsWith("/") ? formatted.substring(0, formatted.length() - 1) : formatted;
    }
}
