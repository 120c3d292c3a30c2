/*
 * Holds five per-star counts in an immutable value with no builder. Jackson creates it through the
 * constructor and writes it through the getters.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How many ratings of a content item gave each number of stars.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingDetails {

    private final int mOneStar;
    private final int mTwoStar;
    private final int mThreeStar;
    private final int mFourStar;
    private final int mFiveStar;

    public RatingDetails(@JsonProperty("oneStar") int oneStar, @JsonProperty("twoStar") int twoStar,
                         @JsonProperty("threeStar") int threeStar, @JsonProperty("fourStar") int fourStar,
                         @JsonProperty("fiveStar") int fiveStar) {
        this.mOneStar = oneStar;
        this.mTwoStar = twoStar;
        this.mThreeStar = threeStar;
        this.mFourStar = fourStar;
        this.mFiveStar = fiveStar;
    }

    @JsonProperty("oneStar")
    public int getOneStar() {
        return mOneStar;
    }

    @JsonProperty("twoStar")
    public int getTwoStar() {
        return mTwoStar;
    }

    @JsonProperty("threeStar")
    public int getThreeStar() {
        return mThreeStar;
    }

    @JsonProperty("fourStar")
    public int getFourStar() {
        return mFourStar;
    }

    @JsonProperty("fiveStar")
    public int getFiveStar() {
        return mFiveStar;
    }
}
