package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * An organization a user may act for (logon organization): its id, title and logo image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = LogonOrganization.Builder.class)
public class LogonOrganization {

    private final String mId;
    private final String mTitle;
    private final String mLogoId;

    private LogonOrganization(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mLogoId = builder.mLogoId;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("logoId")
    public String getLogoId() {
        return mLogoId;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mTitle;
        private String mLogoId;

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

        @JsonProperty("logoId")
        public Builder logoId(String logoId) {
            mLogoId = logoId;
            return this;
        }

        public LogonOrganization build() {
            return new LogonOrganization(this);
        }
    }
}
