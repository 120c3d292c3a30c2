/*
 * Holds the server's answer to a flight video order: its id, state and url, read from JSON through
 * the nested Builder, whose unprefixed setters Jackson calls by property name before build().
 * Unknown properties are ignored, and newBuilder() turns an answer back into a builder holding the
 * same three values.
 */
package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The answer to an order of a flight video: the order's id and state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = FlightVideoCreationResponse.Builder.class)
public class FlightVideoCreationResponse {

    private final String mId;
    /**
     * A raw string rather than an enum, so a state value the client does not know is still kept
     * and not rejected.
     */
    private final String mState;
    /**
     * Null when the answer carries no "url" property, since the builder only sets what is present.
     */
    private final String mUrl;

    private FlightVideoCreationResponse(Builder builder) {
        this.mId = builder.mId;
        this.mState = builder.mState;
        this.mUrl = builder.mUrl;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("state")
    public String getState() {
        return mState;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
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

        private String mId;
        private String mState;
        private String mUrl;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing answer so that a copy can differ in one value.
         */
        public Builder(FlightVideoCreationResponse copy) {
            mId = copy.getId();
            mState = copy.getState();
            mUrl = copy.getUrl();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("state")
        public Builder state(String state) {
            mState = state;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public FlightVideoCreationResponse build() {
            return new FlightVideoCreationResponse(this);
        }
    }
}
