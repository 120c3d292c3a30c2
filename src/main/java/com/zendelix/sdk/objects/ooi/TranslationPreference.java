/*
 * Two user choices about untranslated content, written to JSON as their raw strings through
 * @JsonValue and read back through from().
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import androidx.annotation.Nullable;

/**
 * Whether the user wants to see content that is not translated into the app's language.
 */
public enum TranslationPreference {
    SHOW_ALL("showAll"),
    HIDE_UNTRANSLATED("hideUntranslated");

    public final String mRawValue;

    TranslationPreference(String rawValue) {
        mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    @JsonCreator
    @Nullable
    public static TranslationPreference from(@Nullable String rawValue) {
        // Compares each constant's string to the input with equals, so a null or unknown value
        // matches nothing and returns null instead of throwing.
        for (TranslationPreference preference : values()) {
            if (preference.mRawValue.equals(rawValue)) {
                return preference;
            }
        }
        return null;
    }
}
