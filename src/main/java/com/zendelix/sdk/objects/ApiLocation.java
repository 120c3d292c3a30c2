package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point: latitude and longitude in degrees, and the altitude in metres where known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final Double mAltitude;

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
}
