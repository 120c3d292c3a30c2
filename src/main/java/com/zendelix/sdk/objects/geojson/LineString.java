/*
 * Holds a GeoJSON line as an ordered, fixed list of ApiLocation positions. Jackson builds it from
 * "coordinates" arrays through fromCoordinates and writes it back through getCoordinates.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A GeoJSON line through positions in order; a line needs two positions at least to be valid.
 */
public class LineString extends GeoJson {

    private final List<ApiLocation> mPoints;

    public LineString(List<ApiLocation> points) {
        // Copying the list and wrapping it as unmodifiable keeps later changes to the caller's
        // list out of the line and blocks changes through getPoints().
        this.mPoints = Collections.unmodifiableList(new ArrayList<>(points));
    }

    @JsonCreator
    static LineString fromCoordinates(@JsonProperty("coordinates") List<double[]> coordinates) {
        List<ApiLocation> points = new ArrayList<>();
        // Null coordinates give an empty line, and positions with fewer than two numbers are
        // dropped.
        if (coordinates != null) {
            for (double[] position : coordinates) {
                ApiLocation point = location(position);
                if (point != null) {
                    points.add(point);
                }
            }
        }
        return new LineString(points);
    }

    @JsonProperty("coordinates")
    public List<double[]> getCoordinates() {
        List<double[]> coordinates = new ArrayList<>();
        for (ApiLocation point : mPoints) {
            coordinates.add(position(point));
        }
        return coordinates;
    }

    @Override
    @JsonIgnore
    public List<ApiLocation> getPoints() {
        return mPoints;
    }

    @Override
    @JsonIgnore
    public boolean isValid() {
        // A line with one valid position fails the size check before its positions are checked.
        return mPoints.size() >= 2 && super.isValid();
    }
}
