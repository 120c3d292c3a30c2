/*
 * Holds one immutable waypoint read from JSON, and Jackson passes its four fields straight into
 * the constructor.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * A marked point along a tour's or track's way: its title, description, position and icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Waypoint {

    private final String mTitle;
    private final String mDescription;
    private final ApiLocation mPoint;
    private final WaypointIcon mIcon;

    /**
     * Jackson can use this constructor because each parameter names its key; a key missing from
     * the JSON arrives as null, so any of the four getters may return null. There is no builder,
     * so making a changed waypoint means calling this constructor with all four values.
     */
    public Waypoint(@JsonProperty("title") String title, @JsonProperty("description") String description,
                    @JsonProperty("point") ApiLocation point, @JsonProperty("icon") WaypointIcon icon) {
        this.mTitle = title;
        this.mDescription = description;
        this.mPoint = point;
        this.mIcon = icon;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("icon")
    public WaypointIcon getIcon() {
        return mIcon;
    }
}
