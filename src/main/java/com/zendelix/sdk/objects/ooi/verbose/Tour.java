/*
 * Holds a tour's slope directions, rating, season, winter data, user edits, property tags,
 * editable path and related points of interest, regions and avalanche regions, on top of the route
 * fields inherited from Route. Positions live in the inherited geometry as lists of [longitude,
 * latitude, optional altitude]. getGeoJson() and getPath() turn them into ApiLocation points, and
 * Builder.path() turns a path's points back into geometry, so the path and the positions stay in
 * step. Jackson builds instances through Builder, and newBuilder() copies the stored path field
 * rather than the path that getPath() derives.
 */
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
import com.zendelix.sdk.objects.geojson.edit.Path;
import com.zendelix.sdk.objects.ooi.Exposition;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.RatingInfo;
import com.zendelix.sdk.objects.ooi.Season;
import com.zendelix.sdk.objects.ooi.Tag;
import com.zendelix.sdk.objects.ooi.TourClientEdit;
import com.zendelix.sdk.objects.ooi.WinterInfo;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The whole of a tour: length (m), duration (min), ascent and descent (m), rating, whether it is open, the directions its slopes face, and its way as [lon, lat, alt] positions;
 * for editing also its difficulty ratings, season, winter use, the measures the user set, its properties and its editable way (path).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Tour.Builder.class)
public class Tour extends Route {

    /**
     * Null when the builder had no set; otherwise an unmodifiable EnumSet with no null entries.
     */
    private final Set<Exposition> mExposition;
    private final RatingInfo mRatingInfo;
    private final Season mSeason;
    private final WinterInfo mWinterInfo;
    private final TourClientEdit mClientEdit;
    private final List<Tag> mProperties;
    /**
     * Null unless a path was given to the builder; in that case getPath() derives one from the
     * geometry.
     */
    private final Path mPath;

    private final List<RelatedPoi> mPois;
    private final List<RelatedRegion> mRegions;
    private final List<IdObject> mAvalancheRegions;
    protected Tour(Builder builder) {
        super(builder);
        // Null lists from the builder become empty lists, so the list getters do not return null
        // for a missing JSON field.
        this.mAvalancheRegions = builder.mAvalancheRegions != null ? CollectionUtils.safeCopy(builder.mAvalancheRegions) : Collections.emptyList();
        this.mRegions = builder.mRegions != null ? CollectionUtils.safeCopy(builder.mRegions) : Collections.emptyList();
        this.mPois = builder.mPois != null ? CollectionUtils.safeCopy(builder.mPois) : Collections.emptyList();
        // Only the slope directions keep null to mean "not given"; an empty input set stays an
        // empty set and does not turn into null.
        this.mExposition = builder.mExposition != null ? Collections.unmodifiableSet(copyOf(builder.mExposition)) : null;
        this.mRatingInfo = builder.mRatingInfo;
        this.mSeason = builder.mSeason;
        this.mWinterInfo = builder.mWinterInfo;
        this.mClientEdit = builder.mClientEdit;
        this.mProperties = builder.mProperties != null ? CollectionUtils.safeCopy(builder.mProperties) : Collections.emptyList();
        this.mPath = builder.mPath;
    }

    /**
     * Rebuilds the set as an EnumSet and leaves out null entries. For example, a set holding one
     * direction and a null gives a one-element set. Iteration then follows the enum's declaration
     * order.
     */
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
        // Index 0 is longitude and index 1 latitude, and the ApiLocation constructor takes
        // latitude first. For example, [11.4, 47.2, 600.0] gives ApiLocation(47.2, 11.4, 600.0),
        // and [11.4, 47.2] gives a null altitude. A null position or one with a single entry is
        // skipped.
        List<ApiLocation> points = new ArrayList<>();
        for (List<Double> position : getGeometry()) {
            if (position != null && position.size() >= 2) {
                points.add(new ApiLocation(position.get(1), position.get(0), position.size() > 2 ? position.get(2) : null));
            }
        }
        // With no usable position the result is null, not an empty line.
        return points.isEmpty() ? null : new LineString(points);
    }

    @Nullable
    @JsonProperty("ratingInfo")
    public RatingInfo getRatingInfo() {
        return mRatingInfo;
    }

    @Nullable
    @JsonProperty("season")
    public Season getSeason() {
        return mSeason;
    }

    @Nullable
    @JsonProperty("winterInfo")
    public WinterInfo getWinterInfo() {
        return mWinterInfo;
    }

    @Nullable
    @JsonProperty("clientEdit")
    public TourClientEdit getClientEdit() {
        return mClientEdit;
    }

    /**
     * The tour's properties (tags such as "family friendly"); a copy the caller may change.
     */
    @JsonProperty("properties")
    public List<Tag> getProperties() {
        // Returns a new list on each call, so changes the caller makes do not reach the tour.
        return new ArrayList<>(mProperties);
    }

    /**
     * The editable way; without one, a drawn path over the tour's positions as one segment (none
     * without positions, so a new tour has no way point yet).
     */
    @JsonProperty("path")
    public Path getPath() {
        // A stored path takes precedence, and the geometry is not read at all.
        if (mPath != null) {
            return mPath;
        }
        // Same conversion as getGeoJson(): longitude at 0, latitude at 1 and an optional altitude
        // at 2; positions that are null or too short are skipped.
        List<ApiLocation> points = new ArrayList<>();
        for (List<Double> position : getGeometry()) {
            if (position != null && position.size() >= 2) {
                points.add(new ApiLocation(position.get(1), position.get(0), position.size() > 2 ? position.get(2) : null));
            }
        }
        // The derived path is marked DRAWN and holds all points in one segment, or no segment when
        // there are no points. Because this getter is a JSON property, writing a tour that has no
        // stored path outputs this derived path.
        return Path.builder()
                .meta(com.zendelix.sdk.objects.geojson.edit.PathMeta.builder()
                        .inputType(com.zendelix.sdk.objects.geojson.edit.InputType.DRAWN).build())
                .segments(points.isEmpty() ? Collections.emptyList()
                        : Collections.singletonList(com.zendelix.sdk.objects.geojson.edit.Segment.builder().points(points).build()))
                .build();
    }

    /**
     * The tour's measures: length (m), duration (min), ascent and descent (m).
     */
    @JsonIgnore
    public Metrics getMetrics() {
        // Built fresh on each call from the inherited length, duration, ascent and descent;
        // @JsonIgnore keeps it out of the JSON.
        return Metrics.builder().length(getLength()).duration(getDuration()).ascent(getAscent()).descent(getDescent()).build();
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
        private RatingInfo mRatingInfo;
        private Season mSeason;
        private WinterInfo mWinterInfo;
        private TourClientEdit mClientEdit;
        private List<Tag> mProperties;
        private Path mPath;

        public Builder() {
        }

        public Builder(Tour copy) {
            super(copy);
            mAvalancheRegions = copy.getAvalancheRegions();
            mRegions = copy.getRegions();
            mPois = copy.getPois();
            // Passes the tour's set through as is; build() copies it again through copyOf, which
            // also drops nulls.
            mExposition = copy.getExposition();
            mRatingInfo = copy.getRatingInfo();
            mSeason = copy.getSeason();
            mWinterInfo = copy.getWinterInfo();
            mClientEdit = copy.getClientEdit();
            // getProperties() already returns a copy, so changes to the builder's list do not
            // reach the source tour.
            mProperties = copy.getProperties();
            // Reads the field, not getPath(), so a tour with no stored path gives a builder with
            // no path, not one derived from its geometry.
            mPath = copy.mPath;
        }

        @JsonProperty("exposition")
        public Builder exposition(Set<Exposition> exposition) {
            mExposition = exposition;
            return this;
        }

        @JsonProperty("ratingInfo")
        public Builder ratingInfo(RatingInfo ratingInfo) {
            mRatingInfo = ratingInfo;
            return this;
        }

        @JsonProperty("season")
        public Builder season(Season season) {
            mSeason = season;
            return this;
        }

        @JsonProperty("winterInfo")
        public Builder winterInfo(WinterInfo winterInfo) {
            mWinterInfo = winterInfo;
            return this;
        }

        @JsonProperty("clientEdit")
        public Builder clientEdit(TourClientEdit clientEdit) {
            mClientEdit = clientEdit;
            return this;
        }

        @JsonProperty("properties")
        public Builder properties(List<Tag> properties) {
            mProperties = properties;
            return this;
        }

        /**
         * The editable way; the tour's positions follow it.
         */
        @JsonProperty("path")
        public Builder path(Path path) {
            // A non-null path also sets the inherited geometry from its points. Each point becomes
            // [longitude, latitude], plus the altitude when it has one, which reverses
            // getGeoJson(). For example, latitude 47.2, longitude 11.4 and altitude 600.0 give
            // [11.4, 47.2, 600.0]. A null path clears the stored path and leaves the geometry
            // untouched.
            mPath = path;
            if (path != null) {
                List<List<Double>> geometry = new ArrayList<>();
                for (ApiLocation point : path.getPoints()) {
                    List<Double> position = new ArrayList<>();
                    position.add(point.getLongitude());
                    position.add(point.getLatitude());
                    if (point.getAltitude() != null) {
                        position.add(point.getAltitude());
                    }
                    geometry.add(position);
                }
                // geometry() is given the converted list, so the tour's positions follow the path
                // without a separate call.
                geometry(geometry);
            }
            return this;
        }

        /**
         * Sets the length, duration, ascent and descent.
         */
        @JsonIgnore
        public Builder metrics(Metrics metrics) {
            // A null Metrics changes nothing; otherwise it sets all four values, including any
            // that are null in the Metrics. @JsonIgnore keeps Jackson from calling this.
            if (metrics != null) {
                length(metrics.getLength()).duration(metrics.getDuration()).ascent(metrics.getAscent()).descent(metrics.getDescent());
            }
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
            // Each call makes a new Tour, which copies the builder's lists and exposition set
            // again.
            return new Tour(this);
        }
    }
}
