package com.zendelix.sdk.utils;

import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * ISO-8601 timestamps as the server writes them.
 */
public final class TimestampUtils {

    private TimestampUtils() {
    }

    /**
     * Now, in UTC, to the second (for example 2024-06-20T05:00:00Z).
     */
    public static String iso8601Timestamp() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /**
     * The time in milliseconds since 1970 of a timestamp with a zone or offset; 0 for null or a
     * text that is no such timestamp.
     */
    public static long millisFromIso8601Timestamp(@Nullable String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return 0;
        }
        try {
            return OffsetDateTime.parse(timestamp).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }
}
