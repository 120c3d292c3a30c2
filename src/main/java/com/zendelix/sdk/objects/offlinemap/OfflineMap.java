/*
 * Holds a saved offline map area as its id, title, map configuration and the bounding boxes it
 * covers, all read by Jackson through Builder. Unlike most objects here, it offers no builder() or
 * newBuilder(); the Builder's implicit public constructor is used instead. MapConfig pairs the
 * base map name with a BaseMapStyle.Name style.
 */
package com.zendelix.sdk.objects.offlinemap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.project.map.BaseMapStyle;

import java.util.Collections;
import java.util.List;

/**
 * A map area the user keeps for use without a connection, as the server stores it with their
 * content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OfflineMap.Builder.class)
public class OfflineMap implements Identifiable {

    private final String mId;
    private final String mTitle;
    /**
     * Null when the JSON has no "mapConfig" key.
     */
    private final MapConfig mMapConfig;
    /**
     * Holds the areas in the order the JSON lists them.
     */
    private final List<BoundingBox> mBoundingBoxes;

    private OfflineMap(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mMapConfig = builder.mMapConfig;
        // A null or missing "boundingBoxes" value becomes an empty list; a given list is kept as
        // it is.
        this.mBoundingBoxes = builder.mBoundingBoxes != null ? builder.mBoundingBoxes : Collections.emptyList();
    }

    /**
     * The id that Identifiable requires; null if the JSON had none.
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * Null when the JSON has no "title" key.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * The base map and style the area was saved with, or null when unknown.
     */
    public MapConfig getMapConfig() {
        return mMapConfig;
    }

    /**
     * The areas saved; empty when none is known.
     */
    public List<BoundingBox> getBoundingBoxes() {
        return mBoundingBoxes;
    }

    /**
     * The base map (by name) and its style.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class MapConfig {

        private final String mName;
        private final BaseMapStyle.Name mStyle;

        /**
         * Both values may be null; nothing here checks them.
         */
        public MapConfig(@JsonProperty("name") String name, @JsonProperty("style") BaseMapStyle.Name style) {
            mName = name;
            mStyle = style;
        }

        public String getName() {
            return mName;
        }

        public BaseMapStyle.Name getStyle() {
            return mStyle;
        }
    }

    /**
     * Jackson matches each key to the method of the same name and then calls build(); unknown keys
     * are skipped.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mTitle;
        private MapConfig mMapConfig;
        private List<BoundingBox> mBoundingBoxes;

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("mapConfig")
        public Builder mapConfig(MapConfig mapConfig) {
            mMapConfig = mapConfig;
            return this;
        }

        @JsonProperty("boundingBoxes")
        public Builder boundingBoxes(List<BoundingBox> boundingBoxes) {
            mBoundingBoxes = boundingBoxes;
            return this;
        }

        /**
         * Can run with nothing set, giving a null id, title and map config and no bounding boxes.
         */
        public OfflineMap build() {
            return new OfflineMap(this);
        }
    }
}
