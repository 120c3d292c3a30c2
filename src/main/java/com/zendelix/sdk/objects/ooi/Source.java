package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;
/**
 * Where an object comes from: the organization or user that supplies it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Source.Builder.class)
public class Source implements Identifiable {

    private final String mId;
    private final String mName;

    private Source(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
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
        private String mName;

        public Builder() {
        }

        public Builder(Source copy) {
            mId = copy.getId();
            mName = copy.getName();
        }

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

        public Source build() {
            return new Source(this);
        }
    }
}
