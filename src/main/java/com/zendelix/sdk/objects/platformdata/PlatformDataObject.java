/*
 * Holds one id-and-title pair read from JSON. Jackson builds it through the nested Builder, whose
 * setters carry no prefix, so "id" and "title" go to id(...) and title(...), and build() then
 * freezes them into final fields. Unknown properties are skipped on both the class and the
 * builder. newBuilder() copies the two values back into a builder for making a changed copy.
 */
package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * An entry of a list the platform offers for a choice (a licence, a signpost pole, ...): its id and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = PlatformDataObject.Builder.class)
public class PlatformDataObject implements Identifiable {

    private final String mId;
    private final String mTitle;

    /**
     * Private, so instances only come from Builder.build(); any value the builder never set stays
     * null.
     */
    private PlatformDataObject(Builder builder) {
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

        /**
         * Seeds a builder with both values of an existing object, so one can be changed and the
         * other kept.
         */
        public Builder(PlatformDataObject copy) {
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

        public PlatformDataObject build() {
            return new PlatformDataObject(this);
        }
    }
}
