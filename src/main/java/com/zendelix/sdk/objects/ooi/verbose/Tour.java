package com.zendelix.sdk.objects.ooi.verbose;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.LineString;
import com.zendelix.sdk.objects.ooi.Exposition;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.Rating;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The whole of a tour: length (m), duration (min), ascent and descent (m), rating, whether it is open, the directions its slopes face, and its way as [lon, lat, alt] positions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Tour.Builder.class)
public class Tour extends OoiDetailed {

    private final double mLength;
    private final double mDuration;
    private final double mAscent;
    private final double mDescent;
    private final Rating mRating;
    private final OpenState mOpenState;
    private final List<List<Double>> mGeometry;
    private final Set<Exposition> mExposition;

    protected Tour(Builder builder) {
        super(builder);
        this.mLength = builder.mLength;
        this.mDuration = builder.mDuration;
        this.mAscent = builder.mAscent;
        this.mDescent = builder.mDescent;
        this.mRating = builder.mRating;
        this.mOpenState = builder.mOpenState;
        this.mGeometry = builder.mGeometry != null ? CollectionUtils.safeCopy(builder.mGeometry) : Collections.emptyList();
        this.mExposition = builder.mExposition != null ? Collections.unmodifiableSet(copyOf(builder.mExposition)) : null;
    }

    private static Set<Exposition> copyOf(Set<Exposition> expositions) {
        Set<Exposition> copy = EnumSet.noneOf(Exposition.class);
        for (Exposition exposition : expositions) {
            if (exposition != null) copy.add(exposition);
        }
        return copy;
    }

    @JsonProperty("length")
    public double getLength() {
        return mLength;
    }

    @JsonProperty("duration")
    public double getDuration() {
        return mDuration;
    }

    @JsonProperty("ascent")
    public double getAscent() {
        return mAscent;
    }

    @JsonProperty("descent")
    public double getDescent() {
        return mDescent;
    }

    @JsonProperty("rating")
    public Rating getRating() {
        return mRating;
    }

    @JsonProperty("state")
    public OpenState getOpenState() {
        return mOpenState;
    }

    @JsonProperty("geometry")
    public List<List<Double>> getGeometry() {
        return mGeometry;
    }

    /**
     * The directions the tour's slopes face; null when none are given.
     */
    @Nullable
    @JsonProperty("exposition")
    public Set<Exposition> getExposition() {
        return mExposition;
    }

    /**
     * The way as a line, or null when the tour has none.
     */
    @Nullable
    @JsonIgnore
    public GeoJson getGeoJson() {
        List<ApiLocation> points = new ArrayList<>();
        for (List<Double> position : mGeometry) {
            if (position != null && position.size() >= 2) {
                points.add(new ApiLocation(position.get(1), position.get(0), position.size() > 2 ? position.get(2) : null));
            }
        }
        return points.isEmpty() ? null : new LineString(points);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Tour.Builder, Tour> {

        private double mLength;
        private double mDuration;
        private double mAscent;
        private double mDescent;
        private Rating mRating;
        private OpenState mOpenState;
        private List<List<Double>> mGeometry;
        private Set<Exposition> mExposition;

        public Builder() {
        }

        public Builder(Tour copy) {
            super(copy);
            mLength = copy.getLength();
            mDuration = copy.getDuration();
            mAscent = copy.getAscent();
            mDescent = copy.getDescent();
            mRating = copy.getRating();
            mOpenState = copy.getOpenState();
            mGeometry = copy.getGeometry();
            mExposition = copy.getExposition();
        }

        @JsonProperty("length")
        public Builder length(double length) {
            mLength = length;
            return this;
        }

        @JsonProperty("duration")
        public Builder duration(double duration) {
            mDuration = duration;
            return this;
        }

        @JsonProperty("ascent")
        public Builder ascent(double ascent) {
            mAscent = ascent;
            return this;
        }

        @JsonProperty("descent")
        public Builder descent(double descent) {
            mDescent = descent;
            return this;
        }

        @JsonProperty("rating")
        public Builder rating(Rating rating) {
            mRating = rating;
            return this;
        }

        @JsonProperty("state")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        @JsonProperty("geometry")
        public Builder geometry(List<List<Double>> geometry) {
            mGeometry = geometry;
            return this;
        }

        @JsonProperty("exposition")
        public Builder exposition(Set<Exposition> exposition) {
            mExposition = exposition;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Tour build() {
            return new Tour(this);
        }
    }
}
