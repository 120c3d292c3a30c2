/*
 * Lists the content types a search can be limited to, each tied to one OoiType whose raw value it
 * reuses as its own JSON value. The two from methods convert in either direction: one from an
 * OoiType, and one from a text.
 */
package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The kinds of content a search can be limited to, named as the server's "type" parameter names
 * them.
 */
public enum SearchType {
    TOUR(OoiType.TOUR),
    POI(OoiType.POI),
    HUT(OoiType.HUT),
    LODGING(OoiType.LODGING),
    GASTRONOMY(OoiType.GASTRONOMY),
    FACILITY(OoiType.FACILITY),
    EVENT(OoiType.EVENT),
    OFFER(OoiType.OFFER),
    STORY(OoiType.STORY),
    LITERATURE(OoiType.LITERATURE),
    WEBCAM(OoiType.WEBCAM),
    SKIRESORT(OoiType.SKIRESORT),
    CONDITION(OoiType.CONDITION),
    BASKET(OoiType.BASKET),
    GUIDE(OoiType.GUIDE),
    REGION(OoiType.REGION),
    USER(OoiType.USER),
    ORGANIZATION(OoiType.ORGANIZATION),
    CHALLENGE(OoiType.CHALLENGE),
    SOCIAL_GROUP(OoiType.SOCIAL_GROUP);

    private final OoiType mOoiType;
    public final String mRawValue;

    SearchType(OoiType ooiType) {
        this.mOoiType = ooiType;
        // The raw value is copied from the OoiType, so TOUR is written with whatever text
        // OoiType.TOUR carries.
        this.mRawValue = ooiType.mRawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    @Nullable
    public OoiType asOoiType() {
        return mOoiType;
    }

    /**
     * The search type of a kind of content; null for kinds that can't be searched for.
     */
    @Nullable
    public static SearchType from(@Nullable OoiType ooiType) {
        // Compares by identity and returns the first constant bound to the type; an OoiType that
        // no constant lists gives null.
        if (ooiType == null) return null;
        for (SearchType type : values()) {
            if (type.mOoiType == ooiType) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    @JsonCreator
    public static SearchType from(@Nullable String rawValue) {
        if (rawValue == null) return null;
        for (SearchType type : values()) {
            // Matches either the OoiType's raw value or the constant name, both
            // case-insensitively; unknown text gives null.
            if (type.mOoiType.mRawValue.equalsIgnoreCase(rawValue) || type.name().equalsIgnoreCase(rawValue)) {
                return type;
            }
        }
        return null;
    }
}
