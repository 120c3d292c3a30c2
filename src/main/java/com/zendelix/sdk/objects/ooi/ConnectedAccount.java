/*
 * Holds a connected partner account read from JSON. Jackson fills the Builder through its id and
 * name setters, skipping unknown keys, and build hands the builder to the private constructor,
 * which is the only way to create an instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * An account at a partner service that the user connected, to which tours can be sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ConnectedAccount.Builder.class)
public class ConnectedAccount implements Identifiable {

    private final String mId;
    private final String mName;

    /**
     * Copies both values out of the builder, so reusing the builder later does not change this
     * account; unset values stay null.
     */
    private ConnectedAccount(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * The partner service's name.
     */
    public String getName() {
        return mName;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private String mId;
        private String mName;

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        /**
         * Each call yields a separate account from the builder's current id and name.
         */
        public ConnectedAccount build() {
            return new ConnectedAccount(this);
        }
    }
}
