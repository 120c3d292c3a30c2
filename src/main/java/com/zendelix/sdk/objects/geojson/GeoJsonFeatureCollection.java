/*
 * Reads a GeoJSON FeatureCollection into plain nested objects. The collection, its Features and
 * each Feature's Geometry are filled by Jackson through their own Builder and build(). Unlike the
 * typed GeoJson classes, Geometry keeps its type as a string and its coordinates as an untyped
 * list, so any geometry type can be read and the caller must inspect the nesting itself. Every
 * field is nullable, and absent keys stay null rather than being replaced by empty values.
 */
package com.zendelix.sdk.objects.geojson;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Map;

/**
 * A GeoJSON FeatureCollection: its type ("FeatureCollection") and its features, each with a
 * geometry and properties
 */
@JsonDeserialize(builder = GeoJsonFeatureCollection.Builder.class)
public class GeoJsonFeatureCollection {

    @Nullable
    private final String mType;
    @Nullable
    private final List<Feature> mFeatures;

    private GeoJsonFeatureCollection(Builder builder) {
        this.mType = builder.mType;
        // The features list is kept as passed in; a missing "features" key leaves it null, not
        // empty.
        this.mFeatures = builder.mFeatures;
    }

    /**
     * The GeoJSON type, "FeatureCollection"
     */
    @Nullable
    public String getType() {
        return mType;
    }

    /**
     * The features of this collection
     *
     * @return A list of {@link Feature Features} or null
     */
    @Nullable
    public List<Feature> getFeatures() {
        return mFeatures;
    }

    /**
     * Unknown keys in the collection JSON, such as "bbox", are skipped instead of failing the
     * read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mType;
        private List<Feature> mFeatures;

        public Builder() {
        }

        public GeoJsonFeatureCollection build() {
            return new GeoJsonFeatureCollection(this);
        }

        @JsonProperty("type")
        public Builder type(String type) {
            this.mType = type;
            return this;
        }

        @JsonProperty("features")
        public Builder features(List<Feature> features) {
            this.mFeatures = features;
            return this;
        }

    }

    /**
     * One GeoJSON Feature: type ("Feature"), geometry and properties
     */
    @JsonDeserialize(builder = Feature.Builder.class)
    public static class Feature {

        @Nullable
        private final String mType;
        @Nullable
        private final Geometry mGeometry;
        /**
         * The properties are free-form: their values keep whatever types Jackson gives the JSON,
         * such as numbers, strings, nested maps or lists.
         */
        @Nullable
        private final Map<String, Object> mProperties;

        private Feature(Builder builder) {
            this.mType = builder.mType;
            this.mGeometry = builder.mGeometry;
            this.mProperties = builder.mProperties;
        }

        @Nullable
        public String getType() {
            return mType;
        }

        @Nullable
        public Geometry getGeometry() {
            // Null for a feature whose "geometry" key is absent or null.
            return mGeometry;
        }

        @Nullable
        public Map<String, Object> getProperties() {
            return mProperties;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Builder {

            private String mType;
            private Geometry mGeometry;
            private Map<String, Object> mProperties;

            public Builder() {
            }

            /**
             * Builds a Feature even when nothing is set; type, geometry and properties are then
             * all null.
             */
            public Feature build() {
                return new Feature(this);
            }

            @JsonProperty("type")
            public Builder type(String type) {
                this.mType = type;
                return this;
            }

            @JsonProperty("geometry")
            public Builder geometry(Geometry geometry) {
                this.mGeometry = geometry;
                return this;
            }

            @JsonProperty("properties")
            public Builder properties(Map<String, Object> properties) {
                this.mProperties = properties;
                return this;
            }

        }

    }

    /**
     * A GeoJSON geometry: its type ("Point", "LineString", ...) and coordinates, [lon, lat(, alt)]
     * positions nested as deep as the type needs
     */
    @JsonDeserialize(builder = Geometry.Builder.class)
    public static class Geometry {

        @Nullable
        private final String mType;
        /**
         * The nesting depends on the type: a Point holds one [lon, lat] list and a LineString a
         * list of such lists, so elements must be checked before casting.
         */
        @Nullable
        private final List<Object> mCoordinates;

        /**
         * Copies the builder's two fields as they are; null coordinates stay null.
         */
        private Geometry(Builder builder) {
            this.mType = builder.mType;
            this.mCoordinates = builder.mCoordinates;
        }

        @Nullable
        public String getType() {
            return mType;
        }

        @Nullable
        public List<Object> getCoordinates() {
            return mCoordinates;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static final class Builder {

            private String mType;
            private List<Object> mCoordinates;

            public Builder() {
            }

            public Geometry build() {
                return new Geometry(this);
            }

            /**
             * Takes the geometry's type as plain text; it is not checked against the known GeoJSON
             * types here.
             */
            @JsonProperty("type")
            public Builder type(String type) {
                this.mType = type;
                return this;
            }

            @JsonProperty("coordinates")
            public Builder coordinates(List<Object> coordinates) {
                this.mCoordinates = coordinates;
                return this;
            }

        }

    }

}
