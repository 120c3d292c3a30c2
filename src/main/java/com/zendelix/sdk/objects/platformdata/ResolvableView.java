/*
 * Maps the raw names the platform uses for extra edit views onto constants; getRawValue writes a
 * constant back as its raw name, and from reads one in.
 */
package com.zendelix.sdk.objects.platformdata;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The extra edit views that the platform turns on for a category.
 */
public enum ResolvableView {
    EXPOSITION_AND_RISK_POTENTIAL_EDIT("expositionAndRiskPotentialEdit"),
    BELAY_BLOCK_EDIT("belayBlockEdit");

    public final String mRawValue;

    ResolvableView(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    @Nullable
    @JsonCreator
    public static ResolvableView from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (ResolvableView view : values()) {
            if (view.mRawValue.equalsIgnoreCase(rawValue)) {
                return view;
            }
        }
        return null;
    }
}
