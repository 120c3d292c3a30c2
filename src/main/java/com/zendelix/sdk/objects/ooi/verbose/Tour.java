package com.zendelix.sdk.objects.ooi.verbose;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.LineString;
import com.zendelix.sdk.objects.ooi.Exposition;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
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
public class Tour extends Route {

    private final Set<Exposition> mExposition;

    private final List<RelatedPoi> mPois;
    private final List<RelatedRegion> mRegions;
    private final List<IdObject> mAvalancheRegions;
    protected Tour(Builder builder) {
        super(builder);
        this.mAvalancheRegions = builder.mAvalancheRegions != null ? CollectionUtils.safeCopy(builder.mAvalancheRegions) : Collections.emptyList();
        this.mRegions = builder.mRegions != null ? CollectionUtils.safeCopy(builder.mRegions) : Collections.emptyList();
        this.mPois = builder.mPois != null ? CollectionUtils.safeCopy(builder.mPois) : Collections.emptyList();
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

    /**
     * The points of interest along the tour.
     */
    @JsonProperty("pois")
    public List<RelatedPoi> getPois() {
        return mPois;
    }

    /**
     * The regions the tour passes through.
     */
    @JsonProperty("regions")
    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    /**
     * The avalanche report regions the tour lies in.
     */
    @JsonProperty("avalancheRegions")
    public List<IdObject> getAvalancheRegions() {
        return mAvalancheRegions;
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

        private List<IdObject> mAvalancheRegions;
        private List<RelatedRegion> mRegions;
        private List<RelatedPoi> mPois;
        private Set<Exposition> mExposition;

        public Builder() {
        }

        public Builder(Tour copy) {
            super(copy);
            mAvalancheRegions = copy.getAvalancheRegions();
            mRegions = copy.getRegions();
            mPois = copy.getPois();
            mExposition = copy.getExposition();
        }

        @JsonProperty("exposition")
        public Builder exposition(Set<Exposition> exposition) {
            mExposition = exposition;
            return this;
        }

        @JsonProperty("pois")
        public Builder pois(List<RelatedPoi> pois) {
            mPois = pois;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        @JsonProperty("avalancheRegions")
        public Builder avalancheRegions(List<IdObject> avalancheRegions) {
            mAvalancheRegions = avalancheRegions;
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
