/*
 * Describes a user offered as a match, with an id, a display name and the id of a profile image.
 * Jackson reads it through Builder: each of the JSON keys "id", "name" and "profileImageId" calls
 * the setter of that name, unknown keys are skipped, and build freezes the values into a new
 * instance.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A user found by their name, to share one's position with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserSuggestion.Builder.class)
public class UserSuggestion implements Identifiable {

    private final String mId;
    private final String mName;
    /**
     * An id of an image rather than its data; it is null when the key is missing or null in the
     * JSON.
     */
    private final String mProfileImageId;

    private UserSuggestion(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
        this.mProfileImageId = builder.mProfileImageId;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("profileImageId")
    public String getProfileImageId() {
        return mProfileImageId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a builder seeded from this instance, which is the way to derive a changed copy,
     * since all fields are final.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mName;
        private String mProfileImageId;

        public Builder() {
        }

        public Builder(UserSuggestion copy) {
            mId = copy.getId();
            mName = copy.getName();
            mProfileImageId = copy.getProfileImageId();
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

        @JsonProperty("profileImageId")
        public Builder profileImageId(String profileImageId) {
            mProfileImageId = profileImageId;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * yield several objects.
         */
        public UserSuggestion build() {
            return new UserSuggestion(this);
        }
    }
}
