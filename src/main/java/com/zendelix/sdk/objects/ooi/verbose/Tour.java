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
public class Tour extends Route {

    private final Set<Exposition> mExposition;

    protected Tour(Builder builder) {
        super(builder);
        this.mExposition = builder.mExposition != null ? Collections.unmodifiableSet(copyOf(builder.mExposition)) : null;
    }

    private static Set<Exposition> copyOf(Set<Exposition> expositions) {
        Set<Exposition> copy = EnumSet.noneOf(Exposition.class);
        for (Exposition exposition : expositions) {
            if (exposition != null) copy.add(exposition);
        }
        return copy;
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
        for (List<Double> position : getGeometry()) {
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
    public static class Builder extends Route.Builder<Tour.Builder, Tour> {

        private Set<Exposition> mExposition;

        public Builder() {
        }

        public Builder(Tour copy) {
            super(copy);
            mExposition = copy.getExposition();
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
