/*
 * Wraps one tracking waypoint model under the WAYPOINT data type.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import tracking.TrackingModels;

/**
 * A waypoint of a recorded track shown as a snippet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaypointSnippetData extends OtherSnippetData {

    private final TrackingModels.Waypoint mWaypoint;

    /**
     * The type is fixed to WAYPOINT; the waypoint is stored as given, and may be null.
     */
    @JsonCreator
    public WaypointSnippetData(@JsonProperty("waypoint") TrackingModels.Waypoint waypoint) {
        super(Type.WAYPOINT);
        this.mWaypoint = waypoint;
    }

    @JsonProperty("waypoint")
    public TrackingModels.Waypoint getWaypoint() {
        return mWaypoint;
    }
}
