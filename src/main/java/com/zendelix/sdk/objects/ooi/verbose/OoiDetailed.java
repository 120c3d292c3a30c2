package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/**
 * The whole of a content item, as its detail page shows it. The kinds of content are read by their
 * "type" into their own classes, and as a plain {@link OoiDetailed} where there is none.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiDetailed.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Basket.class, name = "basket"),
        @JsonSubTypes.Type(value = Comment.class, name = "comment"),
        @JsonSubTypes.Type(value = Condition.class, name = "condition"),
        @JsonSubTypes.Type(value = Tour.class, name = "tour"),
        @JsonSubTypes.Type(value = Track.class, name = "track")
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OoiDetailed.Builder.class)
public class OoiDetailed extends OoiSnippet {

    private final String mDescription;

    protected OoiDetailed(Builder builder) {
        super(builder);
        this.mDescription = builder.mDescription;
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiSnippet.Builder {

        private String mDescription;

        @JsonProperty("description")
        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        @Override
        public OoiDetailed build() {
            return new OoiDetailed(this);
        }
    }
}
