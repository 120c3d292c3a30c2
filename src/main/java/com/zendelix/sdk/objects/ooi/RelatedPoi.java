package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zendelix.sdk.objects.Identifiable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A point of interest that belongs to a tour, with how it relates to the tour (for example shown
 * along the elevation profile).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedPoi implements Identifiable {

    /**
     * How a point of interest relates to its tour.
     */
    public enum Relation {
        IS_ELEVATION_PROFILE("isElevationProfile"),
        IS_START("isStart"),
        IS_END("isEnd");

        public final String mRawValue;

        Relation(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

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

    private final String mId;
    private final Set<Relation> mRelations;

    public RelatedPoi(@JsonProperty("id") String id, @JsonProperty("relations") Set<Relation> relations) {
        this.mId = id;
        Set<Relation> known = EnumSet.noneOf(Relation.class);
        if (relations != null) {
            for (Relation relation : relations) {
                // Relations this version does not know are read as null and left out.
                if (relation != null) {
                    known.add(relation);
                }
            }
        }
        this.mRelations = Collections.unmodifiableSet(known);
    }

    @JsonProperty("id")
    @Override
    public String getId() {
        return mId;
    }

    @JsonProperty("relations")
    public Set<Relation> getRelations() {
        return mRelations;
    }

    public boolean hasRelation(Relation relation) {
        return mRelations.contains(relation);
    }
}
