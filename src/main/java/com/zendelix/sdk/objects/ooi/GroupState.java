package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Whether a group is open to everyone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = GroupState.Builder.class)
public class GroupState {


    private GroupState(Builder builder) {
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


        public Builder() {
        }

        public Builder(GroupState copy) {
        }

        public GroupState build() {
            return new GroupState(this);
        }
    }
}
