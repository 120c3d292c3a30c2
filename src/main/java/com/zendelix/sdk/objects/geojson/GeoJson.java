/*
 * Base of the geometries read from GeoJSON: Jackson uses the "type" key to choose Point or
 * LineString, and each supplies its positions through getPoints(). The shared helpers turn an
 * ApiLocation into a [lon, lat(, alt)] array and back. isValid() checks whatever positions the
 * subclass gives.
 */
package com.zendelix.sdk.objects.geojson;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

import java.util.List;

/**
 * A GeoJSON geometry ({"type": ..., "coordinates": ...}, positions as [lon, lat(, alt)]), read into
 * the class of its type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Point.class, name = "Point"),
        @JsonSubTypes.Type(value = LineString.class, name = "LineString")
})
public abstract class GeoJson implements Validatable {

    /**
     * The positions of this geometry, in order.
     */
    @JsonIgnore
    public abstract List<ApiLocation> getPoints();

    /**
     * The first position, or null for an empty geometry.
     */
    @JsonIgnore
    public ApiLocation getPoint() {
        List<ApiLocation> points = getPoints();
        return points.isEmpty() ? null : points.get(0);
    }

    @Override
    @JsonIgnore
    public boolean isValid() {
        List<ApiLocation> points = getPoints();
        // A geometry without positions is not valid here, even if a subclass adds no further rule.
        if (points.isEmpty()) {
            return false;
        }
        for (ApiLocation point : points) {
            if (!point.isValid()) {
                return false;
            }
        }
        return true;
    }

    static double[] position(ApiLocation point) {
        // The altitude is written as a third number only when it is set.
        return point.getAltitude() != null
                ? new double[]{point.getLongitude(), point.getLatitude(), point.getAltitude()}
                : new double[]{point.getLongitude(), point.getLatitude()};
    }

    @Nullable
    static ApiLocation location(@Nullable double[] position) {
        // An array with fewer than two numbers holds no full position, so it gives null.
        if (position == null || position.length < 2) {
            return null;
        }
        // Swaps the GeoJSON order back: [11.5, 48.1, 520] becomes latitude 48.1, longitude 11.5
        // and altitude 520.
        return new ApiLocation(position[1], position[0], position.length > 2 ? position[2] : null);
    }
}
