/*
 * Adds to the image snippet the set of roles it plays, and each role is parsed from a JSON string
 * into a Relation.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The short form of an image, with the roles it has for the item it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ImageSnippet.Builder.class)
public class ImageSnippet extends OoiSnippet {

    /**
     * Never null, and unmodifiable once built.
     */
    private final Set<ImageSnippet.Relation> mRelations;

    protected ImageSnippet(Builder builder) {
        super(builder);
        // The set is copied into a LinkedHashSet before wrapping, so later changes to the
        // builder's set do not reach this snippet and the builder set's iteration order is kept; a
        // missing relations key gives an empty set.
        this.mRelations = builder.mRelations != null ? Collections.unmodifiableSet(new LinkedHashSet<>(builder.mRelations)) : Collections.emptySet();
    }

    @JsonProperty("relations")
    public Set<ImageSnippet.Relation> getRelations() {
        return mRelations;
    }

    /**
     * The role an image has for the item it belongs to.
     */
    public enum Relation {
        IS_PRIMARY("isPrimary"),
        IS_GALLERY("isGallery"),
        // A recording of an audio guide (the "image" is a sound file).
        IS_AUDIO("isAudio");

        public final String mRawValue;

        Relation(String rawValue) {
            this.mRawValue = rawValue;
        }

        /**
         * Writes the raw value, such as isPrimary, rather than the constant name.
         */
        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * Matches either the raw value or the constant name, ignoring case: isgallery and
         * IS_GALLERY both give IS_GALLERY. A null input and any unmatched string return null
         * instead of throwing.
         */
        @Nullable
        @JsonCreator
        public static Relation from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (Relation value : values()) {
                if (value.mRawValue.equalsIgnoreCase(rawValue) || value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * A plain set lookup; it returns false for any relation the JSON did not list.
     */
    public boolean hasRelation(Relation relation) {
        return mRelations.contains(relation);
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private Set<ImageSnippet.Relation> mRelations;

        public Builder() {
        }

        /**
         * Jackson passes the parsed set here; the constructor copies it, so the caller may reuse
         * it.
         */
        @JsonProperty("relations")
        public Builder relations(Set<ImageSnippet.Relation> relations) {
            mRelations = relations;
            return this;
        }

        @Override
        public ImageSnippet build() {
            return new ImageSnippet(this);
        }
    }
}
