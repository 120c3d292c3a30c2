package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * One entry of a challenge's leaderboard: the user, the value they reached and their position.
 * Users with equal values share a position.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ChallengeParticipant.Builder.class)
public class ChallengeParticipant implements Identifiable {

    private final int mLeaderboardPosition;
    private final Author mUser;
    private final double mValue;

    private ChallengeParticipant(Builder builder) {
        this.mLeaderboardPosition = builder.mLeaderboardPosition;
        this.mUser = builder.mUser;
        this.mValue = builder.mValue;
    }

    /**
     * The participant's user id, so that lists of participants can be told apart like content.
     */
    @Override
    public String getId() {
        return mUser != null ? mUser.getId() : null;
    }

    /**
     * The position on the leaderboard, starting at 1.
     */
    public int getLeaderboardPosition() {
        return mLeaderboardPosition;
    }

    public Author getUser() {
        return mUser;
    }

    public double getValue() {
        return mValue;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private int mLeaderboardPosition;
        private Author mUser;
        private double mValue;

        @JsonProperty("rank")
        public Builder leaderboardPosition(int leaderboardPosition) {
            mLeaderboardPosition = leaderboardPosition;
            return this;
        }

        @JsonProperty("user")
        public Builder user(Author user) {
            mUser = user;
            return this;
        }

        @JsonProperty("value")
        public Builder value(double value) {
            mValue = value;
            return this;
        }

        public ChallengeParticipant build() {
            return new ChallengeParticipant(this);
        }
    }
}
