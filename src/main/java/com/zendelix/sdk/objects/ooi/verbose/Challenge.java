/*
 * Models a challenge read from JSON through its nested Builder, together with two nested value
 * types, Goal and ProfileBadge, that Jackson builds through their annotated constructors. Start
 * and end dates are kept as the raw strings received; getEndDateTime, isRunning and isFinished
 * parse them again on every call through parseDate, which turns a missing or unreadable date into
 * null. The running and finished checks compare against LocalDate.now(), so their answer depends
 * on the day and on the system time zone when they are called. Booleans and the participant count
 * are false and 0 when JSON omits them, because the builder's fields start that way.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.List;

/**
 * The whole of a challenge: its period, goal, and the signed-in user's participation once they signed up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Challenge.Builder.class)
public class Challenge extends OoiDetailed {

    /**
     * Kept exactly as received; only their first ten characters are ever parsed, in parseDate.
     */
    private final String mStartDate;
    private final String mEndDate;
    private final ChallengeParticipant mChallengeParticipant;
    private final boolean mAcceptTermsRequired;
    private final List<ProfileBadge> mProfileBadges;
    private final String mPrizeButtonText;
    private final String mPrizeButtonUrl;
    private final boolean mAllowUserComments;
    private final boolean mAllowUserMediaUpload;
    private final boolean mHideLeaderboard;
    private final String mHashtag;
    private final int mParticipantsCount;
    private final Goal mGoal;
    private final List<Category> mActivities;

    private final List<OrganizationSnippet> mSponsoredBy;

    protected Challenge(Builder builder) {
        super(builder);
        // Sponsors are the only list handled here: null becomes an empty list, and anything else
        // goes through CollectionUtils.safeCopy. Badges and activities are stored as given, and
        // their getters map null to an empty list instead.
        this.mSponsoredBy = builder.mSponsoredBy != null ? CollectionUtils.safeCopy(builder.mSponsoredBy) : Collections.emptyList();
        this.mStartDate = builder.mStartDate;
        this.mEndDate = builder.mEndDate;
        this.mChallengeParticipant = builder.mChallengeParticipant;
        this.mAcceptTermsRequired = builder.mAcceptTermsRequired;
        this.mProfileBadges = builder.mProfileBadges;
        this.mPrizeButtonText = builder.mPrizeButtonText;
        this.mPrizeButtonUrl = builder.mPrizeButtonUrl;
        this.mAllowUserComments = builder.mAllowUserComments;
        this.mAllowUserMediaUpload = builder.mAllowUserMediaUpload;
        this.mHideLeaderboard = builder.mHideLeaderboard;
        this.mHashtag = builder.mHashtag;
        this.mParticipantsCount = builder.mParticipantsCount;
        this.mGoal = builder.mGoal;
        this.mActivities = builder.mActivities;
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

    /**
     * The badges a user earns with this challenge (empty when it has none).
     */
    @JsonProperty("profileBadges")
    public List<ProfileBadge> getProfileBadges() {
        return mProfileBadges != null ? mProfileBadges : Collections.emptyList();
    }

    /**
     * The last day of the challenge, or null when its end date is missing or unreadable.
     */
    @JsonIgnore
    public LocalDate getEndDateTime() {
        // Parses on each call, so an end date whose leading part is not a valid day yields null
        // rather than an exception; @JsonIgnore keeps this derived value out of the JSON, where
        // endDate already carries it.
        return parseDate(mEndDate);
    }

    /**
     * Whether today lies between the start and the end date (an open end counts as running).
     */
    public boolean isRunning() {
        // Both bounds are inclusive: on the end day itself !today.isAfter(end) holds, so the
        // challenge still runs, and it stops counting as running only from the next day on. A
        // missing or unreadable date leaves that side open, so a challenge with neither date
        // counts as running.
        LocalDate today = LocalDate.now();
        LocalDate start = parseDate(mStartDate);
        LocalDate end = parseDate(mEndDate);
        return (start == null || !today.isBefore(start)) && (end == null || !today.isAfter(end));
    }

    /**
     * Whether the end date has passed.
     */
    public boolean isFinished() {
        // Unlike isRunning, an absent or unreadable end date means not finished, so such a
        // challenge reports running and not finished at once. The two checks are never both true:
        // finishing needs today after the end, which fails the running check.
        LocalDate end = parseDate(mEndDate);
        return end != null && LocalDate.now().isAfter(end);
    }

    /**
     * Reads only the first ten characters, so a value with a time part after a yyyy-MM-dd day
     * still parses; the rest, including any zone offset, is dropped.
     */
    private static LocalDate parseDate(String date) {
        // A string shorter than ten characters, for example one of seven, cannot hold a full
        // yyyy-MM-dd day, and it returns null before substring could throw.
        if (date == null || date.length() < 10) {
            return null;
        }
        // LocalDate.parse expects the ISO local date layout; any other content in the ten
        // characters ends in the catch and yields null.
        try {
            return LocalDate.parse(date.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    @JsonProperty("prizeButtonText")
    public String getPrizeButtonText() {
        return mPrizeButtonText;
    }

    @JsonProperty("prizeButtonUrl")
    public String getPrizeButtonUrl() {
        return mPrizeButtonUrl;
    }

    @JsonProperty("allowUserComments")
    public boolean allowUserComments() {
        return mAllowUserComments;
    }

    @JsonProperty("allowUserMediaUpload")
    public boolean allowUserMediaUpload() {
        return mAllowUserMediaUpload;
    }

    @JsonProperty("hideLeaderboard")
    public boolean hideLeaderboard() {
        return mHideLeaderboard;
    }

    @JsonProperty("hashtag")
    public String getHashtag() {
        return mHashtag;
    }

    @JsonProperty("participantsCount")
    public int getParticipantsCount() {
        return mParticipantsCount;
    }

    @JsonProperty("goal")
    public Goal getGoal() {
        return mGoal;
    }

    @JsonProperty("activities")
    public List<Category> getActivities() {
        // Stored as given by the builder, so null is mapped here; a non-null list is returned as
        // the same object.
        return mActivities != null ? mActivities : Collections.emptyList();
    }

    /**
     * What a participant has to reach: a value of a kind (ascent, distance ...) or points to visit.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Goal {

        /**
         * Kind and unit are plain strings from the JSON; nothing here checks them against known
         * kinds.
         */
        private final String mType;
        private final double mValue;
        private final String mUnit;
        private final List<IdObject> mCollectingPois;

        /**
         * Jackson calls this constructor with the named JSON properties; an absent property
         * arrives as null, or as 0.0 for the primitive value.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public Goal(@JsonProperty("type") String type, @JsonProperty("value") double value,
                    @JsonProperty("unit") String unit, @JsonProperty("collectingPois") List<IdObject> collectingPois) {
            mType = type;
            mValue = value;
            mUnit = unit;
            // Kept as given, possibly null; getCollectingPois maps null to an empty list.
            mCollectingPois = collectingPois;
        }

        public String getType() {
            return mType;
        }

        public double getValue() {
            return mValue;
        }

        public String getUnit() {
            return mUnit;
        }

        /**
         * The points a participant has to visit; empty for other goals.
         */
        public List<IdObject> getCollectingPois() {
            return mCollectingPois != null ? mCollectingPois : Collections.emptyList();
        }
    }

    /**
     * A badge of the challenge, shown with its first image.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProfileBadge {

        private final String mId;
        private final String mTitle;
        private final List<Image> mImages;

        /**
         * Jackson creates badges through this constructor; images may arrive null, which getImages
         * turns into an empty list.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public ProfileBadge(@JsonProperty("id") String id, @JsonProperty("title") String title,
                            @JsonProperty("images") List<Image> images) {
            mId = id;
            mTitle = title;
            mImages = images;
        }

        public String getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public List<Image> getImages() {
            return mImages != null ? mImages : Collections.emptyList();
        }
    }

    /**
     * The organizations that sponsor the challenge.
     */
    @JsonProperty("sponsoredBy")
    public List<OrganizationSnippet> getSponsoredBy() {
        // Never null, because the constructor replaced a missing list with an empty one.
        return mSponsoredBy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * An empty withPrefix makes Jackson match JSON property names to builder methods of the same
     * name, such as goal(...) for "goal", and unknown properties are skipped instead of failing.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Challenge.Builder, Challenge> {

        private String mStartDate;
        private String mEndDate;
        private ChallengeParticipant mChallengeParticipant;
        private boolean mAcceptTermsRequired;
        private List<ProfileBadge> mProfileBadges;
        private String mPrizeButtonText;
        private String mPrizeButtonUrl;
        private boolean mAllowUserComments;
        private boolean mAllowUserMediaUpload;
        private boolean mHideLeaderboard;
        private String mHashtag;
        private int mParticipantsCount;
        private Goal mGoal;
        private List<Category> mActivities;

        private List<OrganizationSnippet> mSponsoredBy;

        public Builder() {
        }

        /**
         * Copies each of this class's fifteen fields; the superclass builder receives the
         * challenge through super(copy).
         */
        public Builder(Challenge copy) {
            super(copy);
            mSponsoredBy = copy.getSponsoredBy();
            mStartDate = copy.getStartDate();
            mEndDate = copy.getEndDate();
            mChallengeParticipant = copy.getChallengeParticipant();
            mAcceptTermsRequired = copy.acceptTermsRequired();
            // Badges and the later values are read from the fields directly rather than through
            // getters, so a null list stays null in the builder instead of becoming an empty list.
            mProfileBadges = copy.mProfileBadges;
            mPrizeButtonText = copy.mPrizeButtonText;
            mPrizeButtonUrl = copy.mPrizeButtonUrl;
            mAllowUserComments = copy.mAllowUserComments;
            mAllowUserMediaUpload = copy.mAllowUserMediaUpload;
            mHideLeaderboard = copy.mHideLeaderboard;
            mHashtag = copy.mHashtag;
            mParticipantsCount = copy.mParticipantsCount;
            mGoal = copy.mGoal;
            mActivities = copy.mActivities;
        }

        @JsonProperty("prizeButtonText")
        public Builder prizeButtonText(String prizeButtonText) {
            mPrizeButtonText = prizeButtonText;
            return this;
        }

        @JsonProperty("prizeButtonUrl")
        public Builder prizeButtonUrl(String prizeButtonUrl) {
            mPrizeButtonUrl = prizeButtonUrl;
            return this;
        }

        @JsonProperty("allowUserComments")
        public Builder allowUserComments(boolean allowUserComments) {
            mAllowUserComments = allowUserComments;
            return this;
        }

        @JsonProperty("allowUserMediaUpload")
        public Builder allowUserMediaUpload(boolean allowUserMediaUpload) {
            mAllowUserMediaUpload = allowUserMediaUpload;
            return this;
        }

        @JsonProperty("hideLeaderboard")
        public Builder hideLeaderboard(boolean hideLeaderboard) {
            mHideLeaderboard = hideLeaderboard;
            return this;
        }

        @JsonProperty("hashtag")
        public Builder hashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        @JsonProperty("participantsCount")
        public Builder participantsCount(int participantsCount) {
            mParticipantsCount = participantsCount;
            return this;
        }

        @JsonProperty("goal")
        public Builder goal(Goal goal) {
            mGoal = goal;
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("profileBadges")
        public Builder profileBadges(List<ProfileBadge> profileBadges) {
            mProfileBadges = profileBadges;
            return this;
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

        /**
         * A null passed here ends up as an empty list in the built challenge.
         */
        @JsonProperty("sponsoredBy")
        public Builder sponsoredBy(List<OrganizationSnippet> sponsoredBy) {
            mSponsoredBy = sponsoredBy;
            return this;
        }

        /**
         * Gives OoiDetailedBuilder this builder as its own type, the first type argument in the
         * class declaration.
         */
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
