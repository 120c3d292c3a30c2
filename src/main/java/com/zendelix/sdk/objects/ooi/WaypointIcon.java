/*
 * Describes an icon by id, name and title, built from JSON through its nested Builder, and exposes
 * its id through the Identifiable interface. Jackson creates a Builder, sets each field named by a
 * JSON key and calls build(); newBuilder() starts a copy for code that wants to change one field.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * An icon that a waypoint of a track can carry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WaypointIcon.Builder.class)
public class WaypointIcon implements Identifiable {

    private final String mId;
    private final String mName;
    private final String mTitle;

    private WaypointIcon(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
        this.mTitle = builder.mTitle;
    }

    /**
     * Serves both as the Identifiable id and as the JSON key id; it is null when the JSON had no
     * id.
     */
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Fields left unset stay null, because build() checks nothing.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mName;
        private String mTitle;

        public Builder() {
        }

        /**
         * Reads the three values through the getters of the source icon, which stays unchanged.
         */
        public Builder(WaypointIcon copy) {
            mId = copy.getId();
            mName = copy.getName();
            mTitle = copy.getTitle();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public WaypointIcon build() {
            return new WaypointIcon(this);
        }
    }
}
