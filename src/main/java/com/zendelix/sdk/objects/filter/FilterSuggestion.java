/*
 * Holds one filter suggestion as Jackson reads it from or writes it to JSON. Jackson fills a
 * Builder through its key-named methods and then calls build(). The getters carry the same keys,
 * so writing a suggestion gives back the shape it was read from. newBuilder() starts a Builder
 * from an existing suggestion, so some fields can be changed and a new one built; the suggestion
 * itself has only final fields.
 */
package com.zendelix.sdk.objects.filter;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A filter the server suggests for a search: its title, the parameters it sets, whether it is applied now, how many items it would find and the colour it is shown in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = FilterSuggestion.Builder.class)
public class FilterSuggestion {

    private final String mTitle;
    private final List<Parameter> mParameters;
    private final boolean mActive;
    /**
     * Kept as the text the server sends; it is not parsed to a number here.
     */
    private final String mCount;
    private final String mColor;

    private FilterSuggestion(Builder builder) {
        this.mTitle = builder.mTitle;
        // A missing or null "parameters" key gives an empty list, so callers can iterate
        // getParameters() without a null check.
        this.mParameters = builder.mParameters != null ? CollectionUtils.safeCopy(builder.mParameters) : Collections.emptyList();
        this.mActive = builder.mActive;
        this.mCount = builder.mCount;
        this.mColor = builder.mColor;
    }

    @Nullable
    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("parameters")
    public List<Parameter> getParameters() {
        return mParameters;
    }

    @JsonProperty("active")
    public boolean isActive() {
        return mActive;
    }

    @Nullable
    @JsonProperty("count")
    public String getCount() {
        return mCount;
    }

    /**
     * The colour, as a colour string such as "#3f7fbf"; null for the default one.
     */
    @Nullable
    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * With withPrefix "", Jackson matches a JSON key straight to the builder method of the same
     * name, such as "title" to title(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mTitle;
        private List<Parameter> mParameters;
        /**
         * Stays false when "active" is absent from the JSON or never set.
         */
        private boolean mActive;
        private String mCount;
        private String mColor;

        public Builder() {
        }

        /**
         * Takes every field from the given suggestion, including its parameter list as
         * getParameters() returns it.
         */
        public Builder(FilterSuggestion copy) {
            mTitle = copy.getTitle();
            mParameters = copy.getParameters();
            mActive = copy.isActive();
            mCount = copy.getCount();
            mColor = copy.getColor();
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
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
        public Builder count(String count) {
            mCount = count;
            return this;
        }

        @JsonProperty("color")
        public Builder color(String color) {
            mColor = color;
            return this;
        }

        /**
         * Can be called without using any setter: the result then has a null title, count and
         * colour, no parameters and active false.
         */
        public FilterSuggestion build() {
            return new FilterSuggestion(this);
        }
    }
}
