/*
 * Carries one shared position: the user's id, the point and the time as a text timestamp.
 * Instances are immutable and are made only through Builder, which Jackson fills key by key from
 * JSON and finishes with build; unknown keys are ignored on both the class and the builder.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * One position a user shared: where and when (ISO-8601), and whose it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BuddyBeaconMessage.Builder.class)
public class BuddyBeaconMessage {

    private final String mUserId;
    private final ApiLocation mPoint;
    /**
     * Kept as the raw string from the "timestamp" key; nothing here parses or checks it, so a
     * malformed or missing value only surfaces where a caller parses it.
     */
    private final String mTimestamp;

    private BuddyBeaconMessage(Builder builder) {
        this.mUserId = builder.mUserId;
        this.mPoint = builder.mPoint;
        this.mTimestamp = builder.mTimestamp;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("timestamp")
    public String getTimestamp() {
        return mTimestamp;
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

        private String mUserId;
        private ApiLocation mPoint;
        private String mTimestamp;

        public Builder() {
        }

        /**
         * Copies the three references as they are, so the new builder shares the same ApiLocation
         * object with the source message.
         */
        public Builder(BuddyBeaconMessage copy) {
            mUserId = copy.getUserId();
            mPoint = copy.getPoint();
            mTimestamp = copy.getTimestamp();
        }

        @JsonProperty("userId")
        public Builder userId(String userId) {
            mUserId = userId;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("timestamp")
        public Builder timestamp(String timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        /**
         * Every unset field stays null; build applies no defaults and no checks.
         */
        public BuddyBeaconMessage build() {
            return new BuddyBeaconMessage(this);
        }
    }
}
