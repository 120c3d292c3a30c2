/*
 * Holds a recorded way as a list of segments plus its meta and, after edits, the unedited way, all
 * read by Jackson through @JsonCreator constructors. getPoints() walks segment, then main part,
 * then feature, then GeoJSON geometry, and turns each coordinate array into an ApiLocation.
 * getPoint() and getBbox() call getPoints() and so rebuild the whole list on each call. The nested
 * Builder starts from an existing path and lets segments, meta and original be replaced.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.geojson.edit.PathMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recorded way of a track in segments; each segment's main part is a GeoJSON feature
 * collection whose features carry the recording's properties (times, ...) as they came.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackPath {

    private final List<Segment> mSegments;
    private final PathMeta mMeta;
    private final TrackPath mOriginal;

    @JsonCreator
    public TrackPath(@JsonProperty("segments") List<Segment> segments, @JsonProperty("meta") PathMeta meta,
                     @JsonProperty("original") TrackPath original) {
        // A null or missing "segments" becomes an empty list so getPoints() can loop without a
        // null check; a given list is kept as is, not copied.
        mSegments = segments != null ? segments : Collections.emptyList();
        mMeta = meta;
        // A TrackPath can nest its own unedited form here, one level or more deep, since the type
        // refers to itself.
        mOriginal = original;
    }

    @JsonProperty("segments")
    public List<Segment> getSegments() {
        return mSegments;
    }

    /**
     * How the way was made; null when unknown.
     */
    @JsonProperty("meta")
    public PathMeta getMeta() {
        return mMeta;
    }

    /**
     * The way as it was recorded, before it was edited; null when it was not edited.
     */
    @JsonProperty("original")
    public TrackPath getOriginal() {
        return mOriginal;
    }

    /**
     * All positions of the way, segment after segment, from the features' GeoJSON geometries
     * (Point or LineString, [lon, lat, alt]).
     */
    @JsonIgnore
    public List<ApiLocation> getPoints() {
        List<ApiLocation> points = new ArrayList<>();
        for (Segment segment : mSegments) {
            // Segments without a main part contribute no points.
            if (segment.getMain() == null) {
                continue;
            }
            for (Feature feature : segment.getMain().getFeatures()) {
                JsonNode geometry = feature.getGeometry();
                if (geometry == null) {
                    continue;
                }
                // path() returns a missing node rather than null, so a geometry without
                // "coordinates" gives an empty loop or a skipped point instead of an exception.
                JsonNode coordinates = geometry.path("coordinates");
                // Only "Point" is read as a single position; any other type, LineString included,
                // is read as a list of positions.
                if ("Point".equals(geometry.path("type").asText())) {
                    addPoint(points, coordinates);
                } else {
                    for (JsonNode position : coordinates) {
                        addPoint(points, position);
                    }
                }
            }
        }
        return points;
    }

    private static void addPoint(List<ApiLocation> points, JsonNode position) {
        // GeoJSON order is [lon, lat, alt], so element 1 goes in as the first argument and element
        // 0 as the second; [11.5, 47.2, 800] gives (47.2, 11.5, 800.0), [11.5, 47.2] gives
        // altitude null, and a position with fewer than two values is skipped.
        if (position.size() >= 2) {
            JsonNode altitude = position.get(2);
            points.add(new ApiLocation(position.get(1).asDouble(), position.get(0).asDouble(),
                    altitude != null && altitude.isNumber() ? altitude.asDouble() : null));
        }
    }

    /**
     * Where the way starts; null for an empty way.
     */
    @JsonIgnore
    public ApiLocation getPoint() {
        // Builds the full point list just to take the first one; the result is null when no
        // feature gave a position.
        List<ApiLocation> points = getPoints();
        return points.isEmpty() ? null : points.get(0);
    }

    /**
     * The box around the way; null for an empty way.
     */
    @JsonIgnore
    public BoundingBox getBbox() {
        // Recomputes all points and hands the list, possibly empty, to the BoundingBox builder.
        return BoundingBox.builder().points(getPoints()).build();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private List<Segment> mSegments;
        private PathMeta mMeta;
        private TrackPath mOriginal;

        /**
         * Starts from the source's three values, shared by reference, so only what is set
         * afterwards differs.
         */
        public Builder(TrackPath copy) {
            mSegments = copy.mSegments;
            mMeta = copy.mMeta;
            mOriginal = copy.mOriginal;
        }

        public Builder segments(List<Segment> segments) {
            mSegments = segments;
            return this;
        }

        public Builder meta(PathMeta meta) {
            mMeta = meta;
            return this;
        }

        public Builder original(TrackPath original) {
            mOriginal = original;
            return this;
        }

        /**
         * Goes through the public constructor, so segments(null) still yields an empty segment
         * list.
         */
        public TrackPath build() {
            return new TrackPath(mSegments, mMeta, mOriginal);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Segment {
        private final Part mMain;

        @JsonCreator
        public Segment(@JsonProperty("main") Part main) {
            mMain = main;
        }

        @JsonProperty("main")
        public Part getMain() {
            return mMain;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Part {
        private final List<Feature> mFeatures;

        @JsonCreator
        public Part(@JsonProperty("features") List<Feature> features) {
            // A missing "features" becomes an empty list, which getPoints() then loops over
            // without effect.
            mFeatures = features != null ? features : Collections.emptyList();
        }

        @JsonProperty("features")
        public List<Feature> getFeatures() {
            return mFeatures;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Feature {
        /**
         * Both parts are kept as raw JSON trees; the properties are never read here, so their
         * shape is up to the caller.
         */
        private final JsonNode mProperties;
        private final JsonNode mGeometry;

        @JsonCreator
        public Feature(@JsonProperty("properties") JsonNode properties, @JsonProperty("geometry") JsonNode geometry) {
            mProperties = properties;
            mGeometry = geometry;
        }

        @JsonProperty("properties")
        public JsonNode getProperties() {
            return mProperties;
        }

        @JsonProperty("geometry")
        public JsonNode getGeometry() {
            return mGeometry;
        }
    }
}
