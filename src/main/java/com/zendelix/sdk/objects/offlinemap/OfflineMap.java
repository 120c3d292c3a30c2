package com.zendelix.sdk.objects.offlinemap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A map area the user keeps for use without a connection, as the server stores it with their
 * content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OfflineMap.Builder.class)
public class OfflineMap implements Identifiable {

    private final String mId;
    private final String mTitle;

    private OfflineMap(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mTitle;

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

        public OfflineMap build() {
            return new OfflineMap(this);
        }
    }
}
