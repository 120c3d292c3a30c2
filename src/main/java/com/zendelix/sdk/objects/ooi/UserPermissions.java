/*
 * Immutable list of content permissions read by Jackson through the nested Builder from the key
 * "content"; newBuilder() carries the current list over so it can be replaced.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * What a user may do, by kind of content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UserPermissions.Builder.class)
public class UserPermissions {

    private final List<ContentPermissions> mContent;

    private UserPermissions(Builder builder) {
        // A null list becomes an empty one so getContent() never returns null; otherwise
        // CollectionUtils.safeCopy is applied to the builder's list.
        this.mContent = builder.mContent != null ? CollectionUtils.safeCopy(builder.mContent) : Collections.emptyList();
    }

    @JsonProperty("content")
    public List<ContentPermissions> getContent() {
        return mContent;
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

        private List<ContentPermissions> mContent;

        public Builder() {
        }

        public Builder(UserPermissions copy) {
            // Takes the list returned by getContent(), which build() passes through safeCopy
            // again.
            mContent = copy.getContent();
        }

        @JsonProperty("content")
        public Builder content(List<ContentPermissions> content) {
            mContent = content;
            return this;
        }

        public UserPermissions build() {
            return new UserPermissions(this);
        }
    }
}
