/*
 * Immutable value holding a participant's id, name and state, filled either by Jackson through the
 * nested Builder or by callers through builder() or newBuilder(). Jackson reads the "id", "name"
 * and "state" keys into the builder setters of the same names and then calls build(). Unknown keys
 * are skipped on both the class and the builder, so extra server fields do not fail parsing.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A participant of a team activity, with the state of their participation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TeamActivityParticipant.Builder.class)
public class TeamActivityParticipant implements Identifiable {

    private final String mId;
    private final String mName;
    private final String mState;

    /**
     * The constructor is private, so the builder is the only way to create an instance; a key that
     * was never set stays null.
     */
    private TeamActivityParticipant(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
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

    @JsonProperty("state")
    public String getState() {
        return mState;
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
        private String mState;

        public Builder() {
        }

        /**
         * Seeds the builder with all three values of an existing participant, so changing one and
         * calling build() leaves the other two as they were and leaves the source untouched.
         */
        public Builder(TeamActivityParticipant copy) {
            mId = copy.getId();
            mName = copy.getName();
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

        @JsonProperty("state")
        public Builder state(String state) {
            mState = state;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several participants.
         */
        public TeamActivityParticipant build() {
            return new TeamActivityParticipant(this);
        }
    }
}
