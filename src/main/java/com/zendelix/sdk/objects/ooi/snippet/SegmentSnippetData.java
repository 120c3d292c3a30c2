/*
 * Carries the optional title and description of a waypoint; JSON with type "segment" lands here
 * through OtherSnippetData's subtype table.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A segment of a track shown as a snippet, named after the waypoint it starts at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SegmentSnippetData extends OtherSnippetData {

    private final String mWaypointTitle;
    private final String mWaypointDescription;

    /**
     * The type is fixed to SEGMENT; either string is null when the JSON lacks it.
     */
    @JsonCreator
    public SegmentSnippetData(@JsonProperty("waypointTitle") @Nullable String waypointTitle,
                              @JsonProperty("waypointDescription") @Nullable String waypointDescription) {
        super(Type.SEGMENT);
        this.mWaypointTitle = waypointTitle;
        this.mWaypointDescription = waypointDescription;
    }

    @Nullable
    @JsonProperty("waypointTitle")
    public String getWaypointTitle() {
        return mWaypointTitle;
    }

    @Nullable
    @JsonProperty("waypointDescription")
    public String getWaypointDescription() {
        return mWaypointDescription;
    }
}
