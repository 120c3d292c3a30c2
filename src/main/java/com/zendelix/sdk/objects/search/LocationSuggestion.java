package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/**
 * A suggestion that stands for a place (a town, a valley): its point and the area it covers.
 * Its type is fixed: the "type" it is read with only chose this class.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true)
public class LocationSuggestion extends Suggestion {

    @Nullable
    private final ApiLocation mPoint;
    @Nullable
    private final BoundingBox mBbox;

    @JsonCreator
    public LocationSuggestion(@JsonProperty("title") @Nullable String title,
                              @JsonProperty("point") @Nullable ApiLocation point,
                              @JsonProperty("bbox") @Nullable BoundingBox bbox) {
        super(title, Type.LOCATION);
        this.mPoint = point;
        this.mBbox = bbox;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("bbox")
    public BoundingBox getBbox() {
        return mBbox;
    }

    @Override
    @JsonIgnore
    public boolean isValid() {
        return super.isValid() && mPoint != null;
    }
}
