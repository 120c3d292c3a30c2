/*
 * An image item extending OoiDetailed with a set of relations to the item it belongs to, a
 * license, an author, a uri and a download URL. Jackson reads it through Builder without the
 * type-id handling that OoiDetailed declares, because @JsonTypeInfo(use = NONE) switches that off
 * for Image. The constructor freezes the relations into a read-only ordered set. addRelation lets
 * callers grow that set one value at a time.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.License;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The whole of an image: its roles for the item it belongs to, its licence and credit, and the local file of an image not uploaded yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
@JsonDeserialize(builder = Image.Builder.class)
public class Image extends OoiDetailed {

    private final Set<ImageSnippet.Relation> mRelations;
    private final License mLicense;
    private final String mAuthor;
    private final String mUri;

    private final String mDownloadUrl;
    protected Image(Builder builder) {
        super(builder);
        this.mDownloadUrl = builder.mDownloadUrl;
        // Copying into a LinkedHashSet keeps the order the relations arrived in and drops
        // duplicates; the copy is wrapped read-only, so later changes to the builder's set do not
        // reach this Image, and a null set becomes an empty one.
        this.mRelations = builder.mRelations != null ? Collections.unmodifiableSet(new LinkedHashSet<>(builder.mRelations)) : Collections.emptySet();
        this.mLicense = builder.mLicense;
        this.mAuthor = builder.mAuthor;
        this.mUri = builder.mUri;
    }

    @JsonProperty("relations")
    public Set<ImageSnippet.Relation> getRelations() {
        return mRelations;
    }

    @JsonProperty("license")
    public License getLicense() {
        return mLicense;
    }

    @JsonProperty("author")
    public String getAuthor() {
        return mAuthor;
    }

    @JsonProperty("uri")
    public String getUri() {
        return mUri;
    }

    /**
     * True only if the relation is in the set; with no relations sent it is false for every value.
     */
    public boolean hasRelation(ImageSnippet.Relation relation) {
        return mRelations.contains(relation);
    }

    /**
     * Where the image (or the file it stands for) can be downloaded in full; null when it can't.
     */
    @JsonProperty("downloadUrl")
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Image.Builder, Image> {

        private String mDownloadUrl;
        private Set<ImageSnippet.Relation> mRelations;
        private License mLicense;
        private String mAuthor;
        private String mUri;

        public Builder() {
        }

        public Builder(Image copy) {
            super(copy);
            // Reads back every field Image adds, so newBuilder() starts from the image's
            // relations, license, author, uri and download URL.
            mDownloadUrl = copy.getDownloadUrl();
            mRelations = copy.getRelations();
            mLicense = copy.getLicense();
            mAuthor = copy.getAuthor();
            mUri = copy.getUri();
        }

        @JsonProperty("relations")
        public Builder relations(Set<ImageSnippet.Relation> relations) {
            mRelations = relations;
            return this;
        }

        @JsonProperty("license")
        public Builder license(License license) {
            mLicense = license;
            return this;
        }

        @JsonProperty("author")
        public Builder author(String author) {
            mAuthor = author;
            return this;
        }

        @JsonProperty("uri")
        public Builder uri(String uri) {
            mUri = uri;
            return this;
        }

        @JsonIgnore
        public Builder addRelation(ImageSnippet.Relation relation) {
            // Adds to a fresh copy, not to the held set, because the held set may be the read-only
            // one taken from an existing Image or a caller's own set; for example, holding {A},
            // addRelation(B) then addRelation(A) leaves {A, B} in that order.
            Set<ImageSnippet.Relation> relations = mRelations != null ? new LinkedHashSet<>(mRelations) : new LinkedHashSet<>();
            relations.add(relation);
            mRelations = relations;
            return this;
        }

        @JsonProperty("downloadUrl")
        public Builder downloadUrl(String downloadUrl) {
            mDownloadUrl = downloadUrl;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Image build() {
            return new Image(this);
        }
    }
}
