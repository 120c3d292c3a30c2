/*
 * Holds a forecast that Jackson reads through the nested Builder, whose prefix-free setters match
 * the keys from "id" to "days"; unknown keys are skipped on both. build() passes the builder to
 * the private constructor, which takes the plain values as they are and copies only the day list.
 * getDays() therefore never answers null: a missing "days" key becomes an empty list, and a given
 * list becomes an unmodifiable copy. newBuilder() seeds a builder with the current values, so a
 * changed forecast can be made from this one.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The weather forecast of a place or region: the days ahead, the point it is made for, and where the icons are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = WeatherForecast.Builder.class)
public class WeatherForecast {

    private final String mId;
    private final String mTitle;
    /**
     * The issue time stays the server's text; it is not parsed here.
     */
    private final String mIssuedAt;
    private final String mText;
    private final ApiLocation mPoint;
    /**
     * Stored as given; no scheme or trailing slash is added.
     */
    private final String mIconBaseUrl;
    private final List<WeatherDay> mDays;

    private WeatherForecast(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mIssuedAt = builder.mIssuedAt;
        this.mText = builder.mText;
        this.mPoint = builder.mPoint;
        this.mIconBaseUrl = builder.mIconBaseUrl;
        // Because of this copy, later changes to the list passed to days() don't reach this
        // forecast, and callers can't change what getDays() answers. For example, a builder given
        // no days yields a forecast whose getDays() is an empty list, not null.
        this.mDays = builder.mDays != null ? CollectionUtils.safeCopy(builder.mDays) : Collections.emptyList();
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("issuedAt")
    public String getIssuedAt() {
        return mIssuedAt;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    @JsonProperty("point")
    public ApiLocation getPoint() {
        return mPoint;
    }

    @JsonProperty("iconBaseUrl")
    public String getIconBaseUrl() {
        return mIconBaseUrl;
    }

    @JsonProperty("days")
    public List<WeatherDay> getDays() {
        return mDays;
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
        private String mIssuedAt;
        private String mText;
        private ApiLocation mPoint;
        private String mIconBaseUrl;
        private List<WeatherDay> mDays;

        public Builder() {
        }

        public Builder(WeatherForecast copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mIssuedAt = copy.getIssuedAt();
            mText = copy.getText();
            mPoint = copy.getPoint();
            mIconBaseUrl = copy.getIconBaseUrl();
            // This is the forecast's own unmodifiable list; build() copies it again, so the new
            // forecast gets a list of its own.
            mDays = copy.getDays();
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

        @JsonProperty("issuedAt")
        public Builder issuedAt(String issuedAt) {
            mIssuedAt = issuedAt;
            return this;
        }

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("iconBaseUrl")
        public Builder iconBaseUrl(String iconBaseUrl) {
            mIconBaseUrl = iconBaseUrl;
            return this;
        }

        @JsonProperty("days")
        public Builder days(List<WeatherDay> days) {
            // Kept as passed, even when null; null and copying are handled only when build() runs.
            mDays = days;
            return this;
        }

        public WeatherForecast build() {
            return new WeatherForecast(this);
        }
    }
}
