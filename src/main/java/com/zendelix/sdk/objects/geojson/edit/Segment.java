/*
 * Holds one piece of a way as an id and an ordered list of positions; Path joins segments in order
 * to get the whole way. Jackson reads a segment through Builder and writes it through the
 * annotated getters. getPoint() picks the way point at which the segment ends.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * One piece of a way being planned or edited: its positions from one way point to the next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Segment.Builder.class)
public class Segment implements Identifiable {

    private final String mId;
    private final List<ApiLocation> mPoints;

    private Segment(Builder builder) {
        this.mId = builder.mId;
        // Null points give an empty list, so getPoint() can check isEmpty() instead of checking
        // for null.
        this.mPoints = builder.mPoints != null ? CollectionUtils.safeCopy(builder.mPoints) : Collections.emptyList();
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("points")
    public List<ApiLocation> getPoints() {
        return mPoints;
    }

    /**
     * The way point the segment leads to: its last position (null for a segment without any).
     */
    @JsonIgnore
    public ApiLocation getPoint() {
        // Takes the last position: for points A, B, C it returns C, and an empty segment gives
        // null.
        return mPoints.isEmpty() ? null : mPoints.get(mPoints.size() - 1);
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

        private String mId;
        private List<ApiLocation> mPoints;

        public Builder() {
        }

        /**
         * Copies id and points, so the positions can be replaced while the id stays the same.
         */
        public Builder(Segment copy) {
            mId = copy.getId();
            mPoints = copy.getPoints();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("points")
        public Builder points(List<ApiLocation> points) {
            // Stored as given; build() turns a null list into an empty one.
            mPoints = points;
            return this;
        }

        public Segment build() {
            return new Segment(this);
        }
    }
}
