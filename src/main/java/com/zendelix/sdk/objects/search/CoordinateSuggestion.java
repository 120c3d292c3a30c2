package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * A suggestion that stands for a point given as coordinates.
 * Its type is fixed: the "type" it is read with only chose this class.
 */
@JsonIgnoreProperties(value = "type", allowGetters = true)
public class CoordinateSuggestion extends Suggestion {

    @Nullable
    private final ApiLocation mPoint;

    @JsonCreator
    public CoordinateSuggestion(@JsonProperty("title") @Nullable String title,
                                @JsonProperty("point") @Nullable ApiLocation point) {
        super(title, Type.COORDINATE);
        this.mPoint = point;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    /**
     * Only a suggestion with a point can be shown on the map.
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        return super.isValid() && mPoint != null;
    }
}
