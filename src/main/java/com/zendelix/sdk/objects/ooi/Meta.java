package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

import java.util.Date;

/**
 * Who made an object and when it was created and last changed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Meta.Builder.class)
public class Meta {

    private final IdObject mAuthor;
    private final Date mCreatedAt;
    private final Date mLastModifiedAt;

    private Meta(Builder builder) {
        this.mAuthor = builder.mAuthor;
        this.mCreatedAt = builder.mCreatedAt;
        this.mLastModifiedAt = builder.mLastModifiedAt;
    }

    public IdObject getAuthor() {
        return mAuthor;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getLastModifiedAt() {
        return mLastModifiedAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private IdObject mAuthor;
        private Date mCreatedAt;
        private Date mLastModifiedAt;

        @JsonProperty("author")
        public Builder author(IdObject author) {
            mAuthor = author;
            return this;
        }

        @JsonProperty("timestamp")
        public Builder timestamp(Timestamp timestamp) {
            if (timestamp != null) {
                mCreatedAt = timestamp.createdAt;
                mLastModifiedAt = timestamp.lastModifiedAt;
            }
            return this;
        }

        public Meta build() {
            return new Meta(this);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class Timestamp {
        @JsonProperty("createdAt")
        Date createdAt;
        @JsonProperty("lastModifiedAt")
        Date lastModifiedAt;
    }
}
