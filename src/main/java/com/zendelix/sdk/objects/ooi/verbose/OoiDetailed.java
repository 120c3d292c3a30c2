package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a content item, as its detail page shows it. The kinds of content are read by their
 * "type" into their own classes, and as a plain {@link OoiDetailed} where there is none.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiDetailed.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AvalancheReport.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = Basket.class, name = "basket"),
        @JsonSubTypes.Type(value = Challenge.class, name = "challenge"),
        @JsonSubTypes.Type(value = Comment.class, name = "comment"),
        @JsonSubTypes.Type(value = Condition.class, name = "condition"),
        @JsonSubTypes.Type(value = Document.class, name = "document"),
        @JsonSubTypes.Type(value = Facility.class, name = "facility"),
        @JsonSubTypes.Type(value = Gastronomy.class, name = "gastronomy"),
        @JsonSubTypes.Type(value = Hut.class, name = "hut"),
        @JsonSubTypes.Type(value = Image.class, name = "image"),
        @JsonSubTypes.Type(value = Lodging.class, name = "lodging"),
        @JsonSubTypes.Type(value = Organization.class, name = "organization"),
        @JsonSubTypes.Type(value = Poi.class, name = "poi"),
        @JsonSubTypes.Type(value = Region.class, name = "region"),
        @JsonSubTypes.Type(value = SocialGroup.class, name = "socialGroup"),
        @JsonSubTypes.Type(value = Task.class, name = "task"),
        @JsonSubTypes.Type(value = TeamActivity.class, name = "teamActivity"),
        @JsonSubTypes.Type(value = Tour.class, name = "tour"),
        @JsonSubTypes.Type(value = Track.class, name = "track"),
        @JsonSubTypes.Type(value = User.class, name = "user")
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OoiDetailed.Builder.class)
public class OoiDetailed extends OoiSnippet {

    private final String mDescription;
    private final Texts mTexts;
    private final List<Image> mImages;

    protected OoiDetailed(OoiDetailedBuilder<?, ?> builder) {
        super(builder);
        this.mDescription = builder.mDescription;
        this.mTexts = builder.mTexts;
        this.mImages = builder.mImages != null
                ? Collections.unmodifiableList(builder.mImages) : Collections.emptyList();
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    // Not marked @Nullable: the screens test it for null where it matters and read it as it is after that.
    @JsonProperty("texts")
    public Texts getTexts() {
        return mTexts;
    }

    @JsonProperty("images")
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * A builder holding this item's values; each kind answers its own builder.
     */
    public OoiDetailedBuilder<?, ?> newBuilder() {
        return new Builder(this);
    }

    /**
     * The builder of a content item of no kind of its own.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Builder, OoiDetailed> {

        public Builder() {
        }

        public Builder(OoiDetailed copy) {
            super(copy);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public OoiDetailed build() {
            return new OoiDetailed(this);
        }
    }
}
