package com.zendelix.sdk.utils;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an address from a scheme, an authority and paths. A path may hold several segments
 * separated by "/": each segment is encoded on its own, so the slashes stay separators.
 */
public final class UriBuilder {

    /** Characters a path segment may hold as they are (RFC 3986 pchar besides the unreserved ones). */
    private static final String PATH_CHARACTERS = "@:!$&'()*+,;=";

    private String mScheme;
    private String mAuthority;
    private final StringBuilder mPath = new StringBuilder();

    public UriBuilder scheme(@Nullable String scheme) {
        mScheme = scheme;
        return this;
    }

    public UriBuilder authority(@Nullable String authority) {
        mAuthority = authority;
        return this;
    }

    /**
     * Appends the segments of the path; a null path or empty segments add nothing.
     */
    public UriBuilder appendPath(@Nullable String path) {
        if (path == null) {
            return this;
        }
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                mPath.append('/').append(Uri.encode(segment, PATH_CHARACTERS));
            }
        }
        return this;
    }

    public Uri build() {
        return new Uri.Builder()
                .scheme(mScheme)
                .encodedAuthority(mAuthority)
                .encodedPath(mPath.toString())
                .build();
    }

    /**
     * The tokens joined by [separator], leaving out null and empty ones.
     */
    public static String joinTokens(String separator, List<String> tokens) {
        StringBuilder joined = new StringBuilder();
        for (String token : tokens) {
            if (token == null || token.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(token);
        }
        return joined.toString();
    }

    /**
     * The parameters of a query text ("a=1&b=x%20y"), decoded, in their order; a name without
     * "=" has an empty value, and of a name given twice the last value counts.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = Uri.decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : Uri.decode(pair.substring(equals + 1));
            parameters.put(name, value);
        }
        return parameters;
    }
}
