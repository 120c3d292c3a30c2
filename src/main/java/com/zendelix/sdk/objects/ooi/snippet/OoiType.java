/*
 * Maps each kind to the camel-case name used in JSON: getRawValue writes it and from reads it
 * back, so a type round-trips as that string rather than as the constant name.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The kinds of content ("objects of interest"), with the names the server and links use.
 */
public enum OoiType {
    TOUR("tour"),
    TRACK("track"),
    POI("poi"),
    HUT("hut"),
    LODGING("lodging"),
    GASTRONOMY("gastronomy"),
    FACILITY("facility"),
    OFFER("offer"),
    EVENT("event"),
    STORY("story"),
    WEBCAM("webcam"),
    SKIRESORT("skiresort"),
    MOUNTAIN_LIFT("mountainLift"),
    SKI_RUN("skiRun"),
    CROSS_COUNTRY_SKI_RUN("crossCountrySkiRun"),
    WINTER_HIKING_TRACK("winterHikingTrack"),
    SLEDGING_TRACK("sledgingTrack"),
    SNOW_SHOEING_TRACK("snowShoeingTrack"),
    AVALANCHE_REPORT("avalancheReport"),
    ACCESSIBILITY_REPORT("accessibilityReport"),
    CONDITION("condition"),
    COMMENT("comment"),
    IMAGE("image"),
    DOCUMENT("document"),
    BASKET("basket"),
    CHALLENGE("challenge"),
    USER("user"),
    ORGANIZATION("organization"),
    SOCIAL_GROUP("socialGroup"),
    TEAM_ACTIVITY("teamActivity"),
    TASK("task"),
    GUIDE("guide"),
    LITERATURE("literature"),
    REGION("region"),
    KNOWLEDGE_PAGE("knowledgePage"),
    LANDING_PAGE("landingPage"),
    CUSTOM_PAGE("customPage"),
    OTHER("other");

    public final String mRawValue;

    OoiType(String rawValue) {
        this.mRawValue = rawValue;
    }

    @JsonValue
    public String getRawValue() {
        return mRawValue;
    }

    /**
     * The type with that name, in any case; null for null or an unknown name.
     */
    @Nullable
    @JsonCreator
    public static OoiType from(@Nullable String rawValue) {
        // Null returns null at once. Each constant is tried against both its raw value and its
        // Java name, ignoring case: "skiRun", "SKIRUN" and "ski_run" all give SKI_RUN, the last
        // through name(). An unrecognized name returns null instead of throwing, so Jackson leaves
        // the field null.
        if (rawValue == null) return null;
        for (OoiType type : values()) {
            if (type.mRawValue.equalsIgnoreCase(rawValue) || type.name().equalsIgnoreCase(rawValue)) {
                return type;
            }
        }
        return null;
    }
}
