/*
 * Holds the common fields of a content item's short form and builds it through a mutable Builder
 * that Jackson also fills from JSON. Each setter is keyed by a JSON property, and build() hands
 * the builder to the protected constructor, which copies every field. Subclasses extend both the
 * class and its Builder and override build() to return their own type. The label set is the only
 * field the constructor reshapes, and identity rests on id and type alone.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Meta;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The short form of a content item, as lists show it. The kinds of content are read into their own
 * classes through {@link OoiSnippetMixin}. Two snippets are equal when they have the same id and
 * type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = OoiSnippet.Builder.class)
public class OoiSnippet implements Identifiable {

    /**
     * Every field is final and set once from the builder; all but the labels are taken as given,
     * null included.
     */
    private final String mId;
    private final OoiType mType;
    private final String mTitle;
    private final ApiLocation mPoint;
    private final Identifiable mPrimaryImage;
    private final Meta mMeta;
    private final Category mCategory;
    private final BoundingBox mBbox;
    private final Set<Label> mLabels;
    private final String mTeaserText;

    protected OoiSnippet(Builder builder) {
        this.mId = builder.mId;
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
        this.mPoint = builder.mPoint;
        this.mPrimaryImage = builder.mPrimaryImage;
        this.mMeta = builder.mMeta;
        this.mCategory = builder.mCategory;
        this.mBbox = builder.mBbox;
        // Labels are copied into a new insertion-ordered set with null entries dropped, so later
        // changes to the builder's set do not reach the snippet; a null builder set yields an
        // empty set, never null, so hasLabel and the JSON writer need no null check. For example,
        // builder labels {A, null} become {A}.
        Set<Label> labels = new LinkedHashSet<>();
        if (builder.mLabels != null) {
            for (Label label : builder.mLabels) {
                if (label != null) {
                    labels.add(label);
                }
            }
        }
        // Callers of getLabels get a read-only view; changing labels goes through a Builder and
        // its addLabel or removeLabel.
        this.mLabels = Collections.unmodifiableSet(labels);
        this.mTeaserText = builder.mTeaserText;
    }

    @Override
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

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("primaryImage")
    public Identifiable getPrimaryImage() {
        return mPrimaryImage;
    }

    @JsonProperty("meta")
    public Meta getMeta() {
        return mMeta;
    }

    @JsonProperty("category")
    public Category getCategory() {
        return mCategory;
    }

    @JsonProperty("bbox")
    public BoundingBox getBbox() {
        return mBbox;
    }

    @JsonProperty("labels")
    public Set<Label> getLabels() {
        return mLabels;
    }

    @JsonProperty("teaserText")
    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Looks the label up by its equals and hashCode in the set built by the constructor; null
     * gives false, since nulls were dropped there.
     */
    public boolean hasLabel(Label label) {
        return mLabels.contains(label);
    }

    /**
     * A snippet whose id is null equals only itself. Because instanceof is used, a subclass
     * instance and a plain OoiSnippet with the same id and type compare equal; the other fields
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OoiSnippet)) return false;
        OoiSnippet other = (OoiSnippet) o;
        return mId != null && mId.equals(other.mId) && mType == other.mType;
    }

    /**
     * Hashes the same two fields equals compares, so equal snippets share a hash; a null id still
     * hashes without error.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mId, mType);
    }

    /**
     * The empty prefix makes Jackson match JSON names to setters named exactly like the property
     * (id, type, ...) and finish with build(); unknown JSON properties are skipped.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private String mId;
        private OoiType mType;
        private String mTitle;
        private ApiLocation mPoint;
        private Identifiable mPrimaryImage;
        private Meta mMeta;
        private Category mCategory;
        private BoundingBox mBbox;
        /**
         * May stay null until labels or addLabel is called; the snippet constructor turns null
         * into an empty set.
         */
        private Set<Label> mLabels;
        private String mTeaserText;

        public Builder() {
        }

        /**
         * A builder holding the values of the snippet given.
         */
        protected Builder(OoiSnippet copy) {
            mId = copy.mId;
            mType = copy.mType;
            mTitle = copy.mTitle;
            mPoint = copy.mPoint;
            mPrimaryImage = copy.mPrimaryImage;
            mMeta = copy.mMeta;
            mCategory = copy.mCategory;
            mBbox = copy.mBbox;
            // The snippet's own set is read-only, so the builder gets a fresh mutable copy instead
            // of sharing it.
            mLabels = new LinkedHashSet<>(copy.mLabels);
            mTeaserText = copy.mTeaserText;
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

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        /**
         * Identifiable is an interface, so Jackson is told to read the image as an IdObject.
         */
        @JsonProperty("primaryImage")
        @JsonDeserialize(as = IdObject.class)
        public Builder primaryImage(Identifiable primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("category")
        public Builder category(Category category) {
            mCategory = category;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }

        /**
         * Stores the caller's set as is; it is copied only when build runs or addLabel or
         * removeLabel is called.
         */
        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        /**
         * Works on a new copy each time, so a set passed to labels(), even a read-only one, is
         * never modified; a null label is stored here but dropped by build. JsonIgnore keeps
         * Jackson from treating it as a property.
         */
        @JsonIgnore
        public Builder addLabel(Label label) {
            mLabels = mLabels == null ? new LinkedHashSet<>() : new LinkedHashSet<>(mLabels);
            mLabels.add(label);
            return this;
        }

        /**
         * Does nothing while no labels are set; otherwise removes from a fresh copy, for the same
         * reason as addLabel.
         */
        @JsonIgnore
        public Builder removeLabel(Label label) {
            if (mLabels != null) {
                mLabels = new LinkedHashSet<>(mLabels);
                mLabels.remove(label);
            }
            return this;
        }

        /**
         * Each call makes a new snippet from the current values, so one builder can produce
         * several snippets.
         */
        public OoiSnippet build() {
            return new OoiSnippet(this);
        }
    }
}
