package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A content item that another one refers to, by id and kind, with its title where known (the item a
 * comment or condition is about).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = RelatedOoi.Builder.class)
public class RelatedOoi implements Identifiable, Validatable {

    private final String mId;
    private final OoiType mType;
    private final String mTitle;

    private RelatedOoi(Builder builder) {
        this.mId = builder.mId;
        this.mType = builder.mType;
        this.mTitle = builder.mTitle;
    }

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

    /**
     * Valid when it names both the item and its kind.
     */
    @Override
    public boolean isValid() {
        return mId != null && mType != null;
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
        private OoiType mType;
        private String mTitle;

        public Builder() {
        }

        public Builder(RelatedOoi copy) {
            mId = copy.getId();
            mType = copy.getType();
            mTitle = copy.getTitle();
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

        public RelatedOoi build() {
            return new RelatedOoi(this);
        }
    }
}
