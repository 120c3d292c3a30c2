package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A filter the server suggests for a search: its title and colour, the parameters it sets, whether it is applied now and how many items it would find.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = FilterSuggestion.Builder.class)
public class FilterSuggestion {

    private final String mTitle;
    private final String mColor;
    private final List<Parameter> mParameters;
    private final boolean mActive;
    private final int mCount;

    private FilterSuggestion(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mColor = builder.mColor;
        this.mParameters = builder.mParameters != null ? CollectionUtils.safeCopy(builder.mParameters) : Collections.emptyList();
        this.mActive = builder.mActive;
        this.mCount = builder.mCount;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("parameters")
    public List<Parameter> getParameters() {
        return mParameters;
    }

    @JsonProperty("active")
    public boolean isActive() {
        return mActive;
    }

    @JsonProperty("count")
    public int getCount() {
        return mCount;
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

        private String mTitle;
        private String mColor;
        private List<Parameter> mParameters;
        private boolean mActive;
        private int mCount;

        public Builder() {
        }

        public Builder(FilterSuggestion copy) {
            mTitle = copy.getTitle();
            mColor = copy.getColor();
            mParameters = copy.getParameters();
            mActive = copy.isActive();
            mCount = copy.getCount();
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("color")
        public Builder color(String color) {
            mColor = color;
            return this;
        }

        @JsonProperty("parameters")
        public Builder parameters(List<Parameter> parameters) {
            mParameters = parameters;
            return this;
        }

        @JsonProperty("active")
        public Builder active(boolean active) {
            mActive = active;
            return this;
        }

        @JsonProperty("count")
        public Builder count(int count) {
            mCount = count;
            return this;
        }

        public FilterSuggestion build() {
            return new FilterSuggestion(this);
        }
    }
}
