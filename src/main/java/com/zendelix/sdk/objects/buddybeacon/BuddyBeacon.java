/*
 * Holds one buddy's id together with the last position message they shared, as read from JSON.
 * Jackson builds it through the nested Builder: it creates an empty Builder, calls id and message
 * for the matching keys, skips unknown keys, then calls build. The getters' names give the keys
 * when it is written back.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A buddy with the last position they shared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BuddyBeacon.Builder.class)
public class BuddyBeacon implements Identifiable {

    /**
     * Comes from the "id" key and serves as the Identifiable id; it is null when the key is
     * absent, since build checks nothing.
     */
    private final String mId;
    private final BuddyBeaconMessage mMessage;

    private BuddyBeacon(Builder builder) {
        this.mId = builder.mId;
        this.mMessage = builder.mMessage;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("message")
    public BuddyBeaconMessage getMessage() {
        return mMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a Builder holding this beacon's current values, so one field can be changed without
     * touching this immutable instance; the message object is shared, not copied.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private BuddyBeaconMessage mMessage;

        public Builder() {
        }

        public Builder(BuddyBeacon copy) {
            mId = copy.getId();
            mMessage = copy.getMessage();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("message")
        public Builder message(BuddyBeaconMessage message) {
            mMessage = message;
            return this;
        }

        public BuddyBeacon build() {
            return new BuddyBeacon(this);
        }
    }
}
