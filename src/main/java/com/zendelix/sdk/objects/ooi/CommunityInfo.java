package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the community contributed to a content item: its average rating, how many ratings and how
 * they spread over the stars, and how many condition reports there are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityInfo {

    private final double mRating;
    private final int mRatingCount;
    private final RatingDetails mRatingDetails;
    private final int mConditionCount;

    public CommunityInfo(@JsonProperty("rating") double rating, @JsonProperty("ratingCount") int ratingCount,
                         @JsonProperty("ratingDetails") RatingDetails ratingDetails,
                         @JsonProperty("conditionCount") int conditionCount) {
        this.mRating = rating;
        this.mRatingCount = ratingCount;
        this.mRatingDetails = ratingDetails;
        this.mConditionCount = conditionCount;
    }

    @JsonProperty("rating")
    public double getRating() {
        return mRating;
    }

    @JsonProperty("ratingCount")
    public int getRatingCount() {
        return mRatingCount;
    }

    /**
     * How the ratings spread over one to five stars; null when the server sent none.
     */
    @JsonProperty("ratingDetails")
    public RatingDetails getRatingDetails() {
        return mRatingDetails;
    }

    @JsonProperty("conditionCount")
    public int getConditionCount() {
        return mConditionCount;
    }
}
