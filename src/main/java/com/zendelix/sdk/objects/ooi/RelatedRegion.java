/*
 * Holds a region that an object belongs to as an immutable id and title, built only through the
 * nested Builder. Jackson fills the Builder because the class names it for deserialization: it
 * calls the unprefixed setter for each JSON key, skips unknown keys, then calls build(). The
 * getters carry the same property names, so writing an instance back produces the same keys.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A region that an object belongs to, by id and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = RelatedRegion.Builder.class)
public class RelatedRegion implements Identifiable {

    private final String mId;
    private final String mTitle;

    private RelatedRegion(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder preloaded with this region's id and title, so a caller can change one
     * field and build a new region while this one stays unchanged.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mTitle;

        public Builder() {
        }

        public Builder(RelatedRegion copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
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

        public RelatedRegion build() {
            return new RelatedRegion(this);
        }
    }
}
