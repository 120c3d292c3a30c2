package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;

import java.util.Collections;
import java.util.List;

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
    private final Progress mProgress;
    private final List<IdObject> mAddedTracks;
    private final List<IdObject> mInvalidTracks;
    private final String mCompletedDateTime;

    private ChallengeParticipant(Builder builder) {
        this.mLeaderboardPosition = builder.mLeaderboardPosition;
        this.mUser = builder.mUser;
        this.mValue = builder.mValue;
        this.mProgress = builder.mProgress;
        this.mAddedTracks = builder.mAddedTracks;
        this.mInvalidTracks = builder.mInvalidTracks;
        this.mCompletedDateTime = builder.mCompletedDateTime;
    }

    /**
     * How far the participant got towards the goal; null when the answer holds no progress.
     */
    public Progress getProgress() {
        return mProgress;
    }

    /**
     * The participant's tracks that count for the challenge.
     */
    public List<IdObject> getAddedTracks() {
        return mAddedTracks != null ? mAddedTracks : Collections.emptyList();
    }

    /**
     * The participant's tracks that were turned down.
     */
    public List<IdObject> getInvalidTracks() {
        return mInvalidTracks != null ? mInvalidTracks : Collections.emptyList();
    }

    /**
     * When the goal was reached (ISO 8601), or null while it was not.
     */
    public String getCompletedDateTime() {
        return mCompletedDateTime;
    }

    /**
     * The share of the goal reached, in percent, and the points collected on the way.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Progress {

        private final Double mPercentageCompleted;
        private final List<IdObject> mCollectedPois;

        @com.fasterxml.jackson.annotation.JsonCreator
        public Progress(@JsonProperty("percentageCompleted") Double percentageCompleted,
                        @JsonProperty("collectedPois") List<IdObject> collectedPois) {
            mPercentageCompleted = percentageCompleted;
            mCollectedPois = collectedPois;
        }

        public Double getPercentageCompleted() {
            return mPercentageCompleted;
        }

        public List<IdObject> getCollectedPois() {
            return mCollectedPois != null ? mCollectedPois : Collections.emptyList();
        }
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
        private Progress mProgress;
        private List<IdObject> mAddedTracks;
        private List<IdObject> mInvalidTracks;
        private String mCompletedDateTime;

        @JsonProperty("progress")
        public Builder progress(Progress progress) {
            mProgress = progress;
            return this;
        }

        @JsonProperty("addedTracks")
        public Builder addedTracks(List<IdObject> addedTracks) {
            mAddedTracks = addedTracks;
            return this;
        }

        @JsonProperty("invalidTracks")
        public Builder invalidTracks(List<IdObject> invalidTracks) {
            mInvalidTracks = invalidTracks;
            return this;
        }

        @JsonProperty("completedAt")
        public Builder completedDateTime(String completedDateTime) {
            mCompletedDateTime = completedDateTime;
            return this;
        }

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
