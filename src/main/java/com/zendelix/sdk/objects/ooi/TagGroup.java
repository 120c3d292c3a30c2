/*
 * Holds a tag group as an id, a title and a list of Tag objects, fixed once built and read by
 * Jackson through the nested Builder. The private constructor replaces a missing tag list with
 * Collections.emptyList() and otherwise stores what CollectionUtils.safeCopy returns for the
 * Builder's list. newBuilder() hands the current list back to a Builder, and building from it runs
 * safeCopy again.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A group of tags offered for one category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TagGroup.Builder.class)
public class TagGroup implements Identifiable {

    private final String mId;
    private final String mTitle;
    private final List<Tag> mTags;

    private TagGroup(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        // When the Builder has no list, for example because the JSON had no "tags" key, getTags()
        // returns the read-only Collections.emptyList() instead of null.
        this.mTags = builder.mTags != null ? CollectionUtils.safeCopy(builder.mTags) : Collections.emptyList();
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("tags")
    public List<Tag> getTags() {
        return mTags;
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
        private String mTitle;
        private List<Tag> mTags;

        public Builder() {
        }

        public Builder(TagGroup copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mTags = copy.getTags();
        }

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

        /**
         * Keeps the reference until build(); passing null leads to an empty tag list in the built
         * group.
         */
        @JsonProperty("tags")
        public Builder tags(List<Tag> tags) {
            mTags = tags;
            return this;
        }

        public TagGroup build() {
            return new TagGroup(this);
        }
    }
}
