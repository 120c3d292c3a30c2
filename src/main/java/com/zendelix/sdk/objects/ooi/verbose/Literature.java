/*
 * A literature item extending OoiDetailed with a shop URL and a publication year. Jackson fills
 * Builder from the keys shopUrl and year and calls build(), whose constructor takes both values as
 * they are; newBuilder() loads them back into a Builder for changes.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The whole of a piece of literature (a book or map about the area) and where to buy it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Literature.Builder.class)
public class Literature extends OoiDetailed {

    private final String mShopUrl;
    /**
     * A boxed Integer rather than int, so a missing year stays null instead of becoming 0.
     */
    private final Integer mYear;

    protected Literature(Builder builder) {
        super(builder);
        // Neither value is checked: the shop URL and year are taken exactly as the builder holds
        // them, null included.
        this.mShopUrl = builder.mShopUrl;
        this.mYear = builder.mYear;
    }

    @JsonProperty("shopUrl")
    public String getShopUrl() {
        return mShopUrl;
    }

    /**
     * The year it was published; null when not told.
     */
    @JsonProperty("year")
    public Integer getYear() {
        return mYear;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Literature.Builder, Literature> {

        private String mShopUrl;
        /**
         * Integer to match the item's field, so year(null) clears a year taken from a copied item.
         */
        private Integer mYear;

        public Builder() {
        }

        public Builder(Literature copy) {
            super(copy);
            mShopUrl = copy.getShopUrl();
            mYear = copy.getYear();
        }

        @JsonProperty("shopUrl")
        public Builder shopUrl(String shopUrl) {
            mShopUrl = shopUrl;
            return this;
        }

        @JsonProperty("year")
        public Builder year(Integer year) {
            mYear = year;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Literature build() {
            return new Literature(this);
        }
    }
}
