/*
 * Holds the kind of thing an other snippet stands for and lets Jackson pick a subclass with extra
 * fields from the same "type" value. The nested Type enum reads and writes that value, and the
 * subclasses fix their own Type in their constructors.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * What an {@link OtherSnippet} stands for (a place picked on the map, a waypoint, an offline map,
 * ...). Kinds with more data extend this class under their type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OtherSnippetData.class)
@JsonSubTypes({
        // Only these four names get a subclass; any other Type value, such as "crossing", or a
        // missing type is read as a plain OtherSnippetData.
        @JsonSubTypes.Type(value = OfflineMapSnippetData.class, name = "offlineMap"),
        @JsonSubTypes.Type(value = LocationSnippetData.class, name = "location"),
        @JsonSubTypes.Type(value = SegmentSnippetData.class, name = "segment"),
        @JsonSubTypes.Type(value = BuddyBeaconSnippetData.class, name = "buddyBeacon")
})
public class OtherSnippetData {

    /**
     * The kinds of things an other snippet stands for.
     */
    public enum Type {
        LOCATION("location"),
        WAYPOINT("waypoint"),
        SEGMENT("segment"),
        SEGMENT_POINT("segmentPoint"),
        CROSSING("crossing"),
        OFFLINE_MAP("offlineMap"),
        BUDDY_BEACON("buddyBeacon");

        public final String mRawValue;

        Type(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * Matches the way OoiType.from does, by raw value or constant name in any case, so
         * "offlinemap" and "OFFLINE_MAP" both give OFFLINE_MAP; null or an unknown name gives
         * null.
         */
        @Nullable
        @JsonCreator
        public static Type from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Type type : values()) {
                if (type.mRawValue.equalsIgnoreCase(rawValue) || type.name().equalsIgnoreCase(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Type mType;

    // Jackson calls this creator for the base class only; the subclasses have their own creators,
    // which pass a fixed Type here.
    @JsonCreator
    public OtherSnippetData(@JsonProperty("type") Type type) {
        this.mType = type;
    }

    @JsonProperty("type")
    public Type getType() {
        return mType;
    }
}
