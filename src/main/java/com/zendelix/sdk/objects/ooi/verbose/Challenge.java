package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;

/**
 * The whole of a challenge: its period, goal, and the signed-in user's participation once they signed up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Challenge.Builder.class)
public class Challenge extends OoiDetailed {

    private final String mStartDate;
    private final String mEndDate;
    private final ChallengeParticipant mChallengeParticipant;
    private final boolean mAcceptTermsRequired;

    protected Challenge(Builder builder) {
        super(builder);
        this.mStartDate = builder.mStartDate;
        this.mEndDate = builder.mEndDate;
        this.mChallengeParticipant = builder.mChallengeParticipant;
        this.mAcceptTermsRequired = builder.mAcceptTermsRequired;
    }

    @JsonProperty("startDate")
    public String getStartDate() {
        return mStartDate;
    }

    @JsonProperty("endDate")
    public String getEndDate() {
        return mEndDate;
    }

    @JsonProperty("challengeParticipant")
    public ChallengeParticipant getChallengeParticipant() {
        return mChallengeParticipant;
    }

    @JsonProperty("acceptTermsRequired")
    public boolean acceptTermsRequired() {
        return mAcceptTermsRequired;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Challenge.Builder, Challenge> {

        private String mStartDate;
        private String mEndDate;
        private ChallengeParticipant mChallengeParticipant;
        private boolean mAcceptTermsRequired;

        public Builder() {
        }

        public Builder(Challenge copy) {
            super(copy);
            mStartDate = copy.getStartDate();
            mEndDate = copy.getEndDate();
            mChallengeParticipant = copy.getChallengeParticipant();
            mAcceptTermsRequired = copy.acceptTermsRequired();
        }

        @JsonProperty("startDate")
        public Builder startDate(String startDate) {
            mStartDate = startDate;
            return this;
        }

        @JsonProperty("endDate")
        public Builder endDate(String endDate) {
            mEndDate = endDate;
            return this;
        }

        @JsonProperty("challengeParticipant")
        public Builder challengeParticipant(ChallengeParticipant challengeParticipant) {
            mChallengeParticipant = challengeParticipant;
            return this;
        }

        @JsonProperty("acceptTermsRequired")
        public Builder acceptTermsRequired(boolean acceptTermsRequired) {
            mAcceptTermsRequired = acceptTermsRequired;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Challenge build() {
            return new Challenge(this);
        }
    }
}
