package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A snippet of something that is no content item of the server: a place picked on the map, a
 * waypoint, an offline map. Its data says what it stands for; its type is {@link OoiType#OTHER}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OtherSnippet.Builder.class)
public class OtherSnippet extends OoiSnippet {

    private final OtherSnippetData mData;

    protected OtherSnippet(Builder builder) {
        super(builder);
        this.mData = builder.mData;
    }

    @JsonProperty("data")
    public OtherSnippetData getData() {
        return mData;
    }

    /**
     * A builder for a snippet standing for a thing of the given kind.
     */
    public static Builder builder(OtherSnippetData.Type type) {
        return new Builder().data(new OtherSnippetData(type));
    }

    public static Builder builder(OtherSnippetData data) {
        return new Builder().data(data);
    }

    /**
     * A builder holding this snippet's values and data.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private OtherSnippetData mData;

        public Builder() {
            type(OoiType.OTHER);
        }

        protected Builder(OtherSnippet copy) {
            super(copy);
            mData = copy.mData;
        }

        @JsonProperty("data")
        public Builder data(OtherSnippetData data) {
            mData = data;
            return this;
        }

        @Override
        public OtherSnippet build() {
            return new OtherSnippet(this);
        }
    }
}
