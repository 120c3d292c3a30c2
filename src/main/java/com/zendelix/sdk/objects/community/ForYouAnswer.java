package com.zendelix.sdk.objects.community;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * An answer object that contains the data for answers to a "For you" card
 */
@JsonDeserialize(builder = ForYouAnswer.Builder.class)
public class ForYouAnswer {

    @Nullable
    private final String mTitle;
    @Nullable
    private final List<IdObject> mRecommendedContents;
    @Nullable
    private final IdObject mImage;
    @Nullable
    private final Meta mMeta;

    /**
     * Only the recommended contents pass through CollectionUtils.safeCopy. Title, image and meta
     * are taken from the builder as they are.
     */
    private ForYouAnswer(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mRecommendedContents = CollectionUtils.safeCopy(builder.mRecommendedContents);
        this.mImage = builder.mImage;
        this.mMeta = builder.mMeta;
    }

    /**
     * The primary image of this answer
     *
     * @return An {@link IdObject} for the primary image or null
     */
    @Nullable
    public IdObject getImage() {
        return mImage;
    }

    /**
     * Additional metadata for this answer as a {@link Meta} object
     *
     * @return A {@link Meta} object or null
     */
    @Nullable
    public Meta getMeta() {
        return mMeta;
    }

    /**
     * The recommended contents for this answer
     *
     * @return A list of {@link IdObject IdObjects}
     */
    @Nullable
    public List<IdObject> getRecommendedContents() {
        return mRecommendedContents;
    }

    /**
     * The title of this answer
     *
     * @return A String with the title
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    // Builder

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String mTitle;
        private List<IdObject> mRecommendedContents;
        private IdObject mImage;
        private Meta mMeta;

        /**
         * Seeds a builder from an existing answer. The answer's fields are final, so building from
         * this never changes the source answer.
         */
        public Builder(ForYouAnswer answer) {
            this.mTitle = answer.mTitle;
            this.mRecommendedContents = CollectionUtils.safeCopy(answer.mRecommendedContents);
            this.mImage = answer.mImage;
            this.mMeta = answer.mMeta;
        }

        public Builder() {
        }

        /**
         * Creates a new answer object
         *
         * @return A new {@link ForYouAnswer} object
         */
        public ForYouAnswer build() {
            return new ForYouAnswer(this);
        }

        /**
         * Additional metadata
         */
        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        /**
         * The primary image
         */
        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mImage = primaryImage;
            return this;
        }

        /**
         * The list of {@link IdObject IdObjects} in this answer
         */
        @JsonProperty("recommendedContents")
        public Builder recommendedContents(List<IdObject> snippets) {
            // Keeps the caller's list itself, so changes made to it before build() are seen by
            // build().
            this.mRecommendedContents = snippets;
            return this;
        }

        /**
         * The title of this answer
         */
        @JsonProperty("title")
        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

    }

}
