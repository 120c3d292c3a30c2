package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;

/**
 * The recorded way of a track in segments; each segment's main part is a GeoJSON feature
 * collection whose features carry the recording's properties (times, ...) as they came.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackPath {

    private final List<Segment> mSegments;

    @JsonCreator
    public TrackPath(@JsonProperty("segments") List<Segment> segments) {
        mSegments = segments != null ? segments : Collections.emptyList();
    }

    @JsonProperty("segments")
    public List<Segment> getSegments() {
        return mSegments;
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
            mFeatures = features != null ? features : Collections.emptyList();
        }

        @JsonProperty("features")
        public List<Feature> getFeatures() {
            return mFeatures;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Feature {
        private final JsonNode mProperties;

        @JsonCreator
        public Feature(@JsonProperty("properties") JsonNode properties) {
            mProperties = properties;
        }

        @JsonProperty("properties")
        public JsonNode getProperties() {
            return mProperties;
        }
    }
}
