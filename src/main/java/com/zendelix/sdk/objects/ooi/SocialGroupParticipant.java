/*
 * Holds one group member's id, name, role, profile image id and membership state as fixed strings
 * read by Jackson through the nested Builder. The state stays the raw string from the JSON.
 * isAccepted(), isInvited() and isRequestor() interpret it, each comparing it case-sensitively
 * against one fixed word. newBuilder() copies all five values, so for example a state can be
 * changed and a new participant built.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A member of a group, with their role in it and the state of their membership: "invited",
 * "requested" (asked to join) or "accepted"; a member listed without a state belongs to the group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SocialGroupParticipant.Builder.class)
public class SocialGroupParticipant implements Identifiable {

    private final String mId;
    private final String mName;
    private final String mRole;
    private final String mProfileImageId;
    private final String mState;

    /**
     * The state is stored exactly as given, without being matched against the three known words.
     */
    private SocialGroupParticipant(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
        this.mRole = builder.mRole;
        this.mProfileImageId = builder.mProfileImageId;
        this.mState = builder.mState;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("role")
    public String getRole() {
        return mRole;
    }

    @JsonProperty("profileImageId")
    public String getProfileImageId() {
        return mProfileImageId;
    }

    @JsonProperty("state")
    public String getState() {
        return mState;
    }

    /**
     * Also true when no state was set, so a member listed without one counts as accepted. For
     * "invited" or "requested" only the matching check is true. Any other string, such as
     * "Accepted" with a capital letter, makes all three checks false.
     */
    public boolean isAccepted() {
        return mState == null || "accepted".equals(mState);
    }

    public boolean isInvited() {
        return "invited".equals(mState);
    }

    /**
     * Matches the word "requested", not "requestor"; a state of "requestor" returns false here.
     */
    public boolean isRequestor() {
        return "requested".equals(mState);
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
        private String mName;
        private String mRole;
        private String mProfileImageId;
        private String mState;

        public Builder() {
        }

        public Builder(SocialGroupParticipant copy) {
            mId = copy.getId();
            mName = copy.getName();
            mRole = copy.getRole();
            mProfileImageId = copy.getProfileImageId();
            mState = copy.getState();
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

        @JsonProperty("role")
        public Builder role(String role) {
            mRole = role;
            return this;
        }

        @JsonProperty("profileImageId")
        public Builder profileImageId(String profileImageId) {
            mProfileImageId = profileImageId;
            return this;
        }

        /**
         * Setting null here makes isAccepted() return true, since a missing state is read as
         * accepted.
         */
        @JsonProperty("state")
        public Builder state(String state) {
            mState = state;
            return this;
        }

        public SocialGroupParticipant build() {
            return new SocialGroupParticipant(this);
        }
    }
}
