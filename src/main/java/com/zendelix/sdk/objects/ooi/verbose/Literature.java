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

    protected Literature(Builder builder) {
        super(builder);
        this.mShopUrl = builder.mShopUrl;
    }

    @JsonProperty("shopUrl")
    public String getShopUrl() {
        return mShopUrl;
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

        public Builder() {
        }

        public Builder(Literature copy) {
            super(copy);
            mShopUrl = copy.getShopUrl();
        }

        @JsonProperty("shopUrl")
        public Builder shopUrl(String shopUrl) {
            mShopUrl = shopUrl;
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
