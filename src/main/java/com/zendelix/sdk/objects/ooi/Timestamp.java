/*
 * Immutable holder for three time texts of an object, filled through the nested Builder by Jackson
 * from the keys "createdAt", "lastModifiedAt" and "changedByClientAt", or in code. The values are
 * kept as plain strings: nothing here parses or checks their format, so callers must parse them
 * and handle null for a missing key. newBuilder() copies all three so one can be replaced while
 * the rest carry over.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
/**
 * When an object was created and last changed on the server, and when the app last changed it, as ISO-8601 texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Timestamp.Builder.class)
public class Timestamp {

    /**
     * Any of the three may be null, for example when the server sends no "changedByClientAt".
     */
    private final String mCreatedAt;
    private final String mLastModifiedAt;
    private final String mChangedByClientAt;

    private Timestamp(Builder builder) {
        this.mCreatedAt = builder.mCreatedAt;
        this.mLastModifiedAt = builder.mLastModifiedAt;
        this.mChangedByClientAt = builder.mChangedByClientAt;
    }

    @JsonProperty("createdAt")
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @JsonProperty("lastModifiedAt")
    public String getLastModifiedAt() {
        return mLastModifiedAt;
    }

    @JsonProperty("changedByClientAt")
    public String getChangedByClientAt() {
        return mChangedByClientAt;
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

        private String mCreatedAt;
        private String mLastModifiedAt;
        private String mChangedByClientAt;

        public Builder() {
        }

        /**
         * Copies the three strings of an existing timestamp, so setting one, such as
         * changedByClientAt, and building keeps the other two.
         */
        public Builder(Timestamp copy) {
            mCreatedAt = copy.getCreatedAt();
            mLastModifiedAt = copy.getLastModifiedAt();
            mChangedByClientAt = copy.getChangedByClientAt();
        }

        @JsonProperty("createdAt")
        public Builder createdAt(String createdAt) {
            mCreatedAt = createdAt;
            return this;
        }

        @JsonProperty("lastModifiedAt")
        public Builder lastModifiedAt(String lastModifiedAt) {
            mLastModifiedAt = lastModifiedAt;
            return this;
        }

        @JsonProperty("changedByClientAt")
        public Builder changedByClientAt(String changedByClientAt) {
            mChangedByClientAt = changedByClientAt;
            return this;
        }

        /**
         * Returns a new instance each call; later setter calls do not reach instances already
         * built.
         */
        public Timestamp build() {
            return new Timestamp(this);
        }
    }
}
