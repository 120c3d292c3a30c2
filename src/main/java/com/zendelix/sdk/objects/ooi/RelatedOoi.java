package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A content item that another one refers to, by id and kind, with its title where known (the item a
 * comment or condition is about).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = RelatedOoi.Builder.class)
public class RelatedOoi implements Identifiable, Validatable {

    private final String mId;
    private final OoiType mType;
    private final String mTitle;
    private final Relation mRelation;

    private RelatedOoi(Builder builder) {
        this.mId = builder.mId;
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
        this.mRelation = builder.mRelation;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("type")
    public OoiType getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /**
     * How the item relates to the one that lists it (in {@link com.zendelix.sdk.objects.ooi.verbose.OoiDetailed#getRelatedOois()});
     * null where it is not told.
     */
    @JsonProperty("relation")
    public Relation getRelation() {
        return mRelation;
    }

    /**
     * Valid when it names both the item and its kind.
     */
    @Override
    public boolean isValid() {
        return mId != null && mType != null;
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
        private OoiType mType;
        private String mTitle;
        private Relation mRelation;

        public Builder() {
        }

        public Builder(RelatedOoi copy) {
            mId = copy.getId();
            mType = copy.getType();
            mTitle = copy.getTitle();
            mRelation = copy.getRelation();
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("relation")
        public Builder relation(Relation relation) {
            mRelation = relation;
            return this;
        }

        public RelatedOoi build() {
            return new RelatedOoi(this);
        }
    }

    /**
     * How an item relates to the one that lists it, with the names the server uses.
     */
    public enum Relation {
        STAGE("stage"),
        PART_OF_STAGES("partOfStages"),
        RELATED("related"),
        REST_STOP("restStop"),
        SKI_LODGING("skiLodging"),
        TOUR_RECOMMENDATION("tourRecommendation"),
        TRANSIT_TOUR("transitTour"),
        ACCESS_TOUR("accessTour"),
        ACCESSIBILITY_REPORT("accessibilityReport"),
        POI_RECOMMENDATION("poiRecommendation");

        public final String mRawValue;

        Relation(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * The relation of that name, in any case; null for an unknown name.
         */
        @JsonCreator
        public static Relation from(String rawValue) {
            for (Relation value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }
}
