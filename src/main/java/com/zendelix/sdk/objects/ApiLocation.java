/*
 * Holds one immutable point read from and written to JSON under the keys lat, lon and alt; Jackson
 * builds it through the annotated constructor and writes it through the annotated getters. Because
 * of NON_NULL, a point without altitude is written without an alt key. isValid checks the range of
 * the two coordinates, and equals and hashCode compare all three values.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point: latitude and longitude in degrees, and the altitude in metres where known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiLocation implements Validatable {

    private final double mLatitude;
    private final double mLongitude;
    private final Double mAltitude;

    /**
     * No range check happens here; a point such as lat 95 is kept, and only isValid reports it.
     */
    @JsonCreator
    public ApiLocation(@JsonProperty("lat") double latitude, @JsonProperty("lon") double longitude,
                       @JsonProperty("alt") Double altitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAltitude = altitude;
    }

    @JsonProperty("lat")
    public double getLatitude() {
        return mLatitude;
    }

    @JsonProperty("lon")
    public double getLongitude() {
        return mLongitude;
    }

    @JsonProperty("alt")
    public Double getAltitude() {
        return mAltitude;
    }

    @JsonIgnore
    public boolean hasAltitude() {
        return mAltitude != null;
    }

    /**
     * Latitude within -90..90 and longitude within -180..180, both numbers.
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        // Both edges count, so lat 90 with lon -180 is valid, while lat 47.5 with lon -181 fails
        // on the longitude.
        return !Double.isNaN(mLatitude) && !Double.isNaN(mLongitude)
                && Math.abs(mLatitude) <= 90 && Math.abs(mLongitude) <= 180;
    }

    /**
     * This point as a GeoJSON point.
     */
    public com.zendelix.sdk.objects.geojson.Point toPoint() {
        return com.zendelix.sdk.objects.geojson.Point.builder().location(this).build();
    }

    /**
     * Points are equal when latitude, longitude and altitude are.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ApiLocation)) return false;
        ApiLocation location = (ApiLocation) other;
        // Double.compare, unlike ==, treats two NaN values as equal and 0.0 and -0.0 as different;
        // two null altitudes match.
        return Double.compare(mLatitude, location.mLatitude) == 0 && Double.compare(mLongitude, location.mLongitude) == 0
                && java.util.Objects.equals(mAltitude, location.mAltitude);
    }

    @Override
    public int hashCode() {
        // Objects.hash hashes the boxed doubles, which agrees with the Double.compare test in
        // equals.
        return java.util.Objects.hash(mLatitude, mLongitude, mAltitude);
    }
}
