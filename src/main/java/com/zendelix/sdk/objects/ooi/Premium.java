/*
 * Wraps a single access flag as an immutable value that Jackson reads through the nested Builder
 * and writes under the key userAccess.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
/**
 * Whether content behind the premium label is open to the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Premium.Builder.class)
public class Premium {

    /**
     * This is a primitive, so when userAccess is missing from the JSON or never set on the
     * builder, it reads false.
     */
    private final boolean mUserAccess;

    private Premium(Builder builder) {
        this.mUserAccess = builder.mUserAccess;
    }

    @JsonProperty("userAccess")
    public boolean isUserAccess() {
        return mUserAccess;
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

        private boolean mUserAccess;

        public Builder() {
        }

        /**
         * Copies the flag, so a changed copy can be built while this instance stays unchanged.
         */
        public Builder(Premium copy) {
            mUserAccess = copy.isUserAccess();
        }

        @JsonProperty("userAccess")
        public Builder userAccess(boolean userAccess) {
            mUserAccess = userAccess;
            return this;
        }

        public Premium build() {
            return new Premium(this);
        }
    }
}
