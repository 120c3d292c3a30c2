/*
 * Maps an open, closed or unknown status between its lowercase JSON text and the enum constants.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Whether a place is open now.
 */
public enum OpenState {
    OPEN("open"),
    CLOSED("closed"),
    UNKNOWN("unknown");

    public final String mRawValue;

    OpenState(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    @Nullable
    @JsonCreator
    public static OpenState from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (OpenState value : values()) {
            // Matches the raw text or the constant name, both ignoring case, so "Open" or "OPEN"
            // gives OPEN. Text that is not listed gives null, not UNKNOWN.
            if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                return value;
            }
        }
        return null;
    }
}
