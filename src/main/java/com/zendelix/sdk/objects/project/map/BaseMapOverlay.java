/*
 * Holds one map overlay, read from JSON through the nested Builder: which overlay it is, its
 * title, and the ids of the map style layers it switches on. Jackson maps "name" to
 * overlayName(...) rather than to a like-named method, sends the other properties to the setters
 * of their own names, and then calls build(). build() turns a missing layer list into an empty
 * one, and newBuilder() copies an overlay's values back into a builder.
 */
package com.zendelix.sdk.objects.project.map;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * An overlay that can be laid over the base map (routes of one activity, pistes, buddies): its name and the map style layers it shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BaseMapOverlay.Builder.class)
public class BaseMapOverlay {

    /**
     * Written and read as "name", not "overlayName"; null when the JSON has no name or has one
     * that Name.from does not know.
     */
    private final BaseMapOverlay.Name mOverlayName;
    private final String mTitle;
    private final List<String> mLayerIds;

    /**
     * Passes the layer ids through CollectionUtils.safeCopy when set and uses an empty list when
     * they are null, so getLayerIds never returns null.
     */
    private BaseMapOverlay(Builder builder) {
        this.mOverlayName = builder.mOverlayName;
        this.mTitle = builder.mTitle;
        this.mLayerIds = builder.mLayerIds != null ? CollectionUtils.safeCopy(builder.mLayerIds) : Collections.emptyList();
    }

    @JsonProperty("name")
    public BaseMapOverlay.Name getOverlayName() {
        return mOverlayName;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("layerIds")
    public List<String> getLayerIds() {
        return mLayerIds;
    }

    /**
     * The overlays.
     */
    public enum Name {
        HIKING("hiking"),
        CYCLING("cycling"),
        MTB("mtb"),
        HORSE("horse"),
        WINTER_ALPINE("winterAlpine"),
        BUDDY_BEACON("buddyBeacon");

        public final String mRawValue;

        Name(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        @Nullable
        @JsonCreator
        public static Name from(@Nullable String rawValue) {
            // Accepts the raw value or the constant name, ignoring case: "winterAlpine",
            // "WINTERALPINE" and "winter_alpine" all give WINTER_ALPINE, and "buddy_beacon" gives
            // BUDDY_BEACON; unknown values give null.
            if (rawValue == null) return null;
            for (Name value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private BaseMapOverlay.Name mOverlayName;
        private String mTitle;
        private List<String> mLayerIds;

        public Builder() {
        }

        /**
         * Takes the overlay's layer list as it is; a later build() passes it through safeCopy
         * again.
         */
        public Builder(BaseMapOverlay copy) {
            mOverlayName = copy.getOverlayName();
            mTitle = copy.getTitle();
            mLayerIds = copy.getLayerIds();
        }

        @JsonProperty("name")
        public Builder overlayName(BaseMapOverlay.Name overlayName) {
            mOverlayName = overlayName;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("layerIds")
        public Builder layerIds(List<String> layerIds) {
            mLayerIds = layerIds;
            return this;
        }

        public BaseMapOverlay build() {
            return new BaseMapOverlay(this);
        }
    }
}
