/*
 * Holds a way as its metadata and an ordered list of segments, read by Jackson through Builder and
 * written back through the annotated getters. getPoints() flattens the segments into one list of
 * positions, in segment order. newBuilder() copies a path so that meta or segments can be
 * replaced.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editable way of a tour: its segments from way point to way point, and how it was made.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Path.Builder.class)
public class Path {

    private final PathMeta mMeta;
    private final List<Segment> mSegments;

    private Path(Builder builder) {
        // A missing meta becomes a PathMeta with both input type and category id null, so
        // getMeta() does not return null.
        mMeta = builder.mMeta != null ? builder.mMeta : PathMeta.builder().build();
        // Null segments give an empty list, which makes getPoints() return an empty list too.
        mSegments = builder.mSegments != null ? CollectionUtils.safeCopy(builder.mSegments) : Collections.emptyList();
    }

    @JsonProperty("meta")
    public PathMeta getMeta() {
        return mMeta;
    }

    @JsonProperty("segments")
    public List<Segment> getSegments() {
        return mSegments;
    }

    /**
     * All positions of the way, segment after segment.
     */
    @JsonIgnore
    public List<ApiLocation> getPoints() {
        // Built anew on each call; with segments of 3 and 2 positions, the result has 5, in
        // segment order.
        List<ApiLocation> points = new ArrayList<>();
        for (Segment segment : mSegments) {
            points.addAll(segment.getPoints());
        }
        return points;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private PathMeta mMeta;
        private List<Segment> mSegments;

        public Builder() {
        }

        /**
         * Takes meta and segments from an existing path as they are.
         */
        public Builder(Path copy) {
            mMeta = copy.getMeta();
            mSegments = copy.getSegments();
        }

        @JsonProperty("meta")
        public Builder meta(PathMeta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("segments")
        public Builder segments(List<Segment> segments) {
            mSegments = segments;
            return this;
        }

        public Path build() {
            return new Path(this);
        }
    }
}
