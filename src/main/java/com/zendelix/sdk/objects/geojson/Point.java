/*
 * Holds at most one position. Jackson creates it from a "coordinates" array through
 * fromCoordinates, and code builds it with Builder, which leaves the point empty when no location
 * is given.
 */
package com.zendelix.sdk.objects.geojson;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.Collections;
import java.util.List;

/**
 * A GeoJSON point; an empty point (no position yet) is not valid.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Point extends GeoJson {

    @Nullable
    private final ApiLocation mLocation;

    private Point(@Nullable ApiLocation location) {
        this.mLocation = location;
    }

    @JsonCreator
    static Point fromCoordinates(@JsonProperty("coordinates") @Nullable double[] coordinates) {
        // An array shorter than two numbers, or no array at all, gives an empty point.
        return new Point(location(coordinates));
    }

    @JsonProperty("coordinates")
    public double[] getCoordinates() {
        // Null for an empty point; with NON_NULL inclusion, the "coordinates" key is then left out
        // when writing.
        return mLocation != null ? position(mLocation) : null;
    }

    @Override
    @JsonIgnore
    public List<ApiLocation> getPoints() {
        // An empty list here makes getPoint() return null and isValid() return false.
        return mLocation != null ? Collections.singletonList(mLocation) : Collections.emptyList();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private ApiLocation mLocation;

        public Builder location(ApiLocation location) {
            mLocation = location;
            return this;
        }

        public Point build() {
            return new Point(mLocation);
        }
    }
}
