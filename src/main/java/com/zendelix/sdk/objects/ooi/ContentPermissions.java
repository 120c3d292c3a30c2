/*
 * Pairs a content type with the list of permissions a user holds for it. Jackson fills the Builder
 * from the type and permissions keys, and build passes it to the private constructor, where a
 * missing list is replaced by an empty one. newBuilder starts a builder from an existing instance
 * so that one value can be changed and a new instance built.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * What a user may do with content of one kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ContentPermissions.Builder.class)
public class ContentPermissions {

    private final OoiType mType;
    private final List<Permission> mPermissions;

    private ContentPermissions(Builder builder) {
        this.mType = builder.mType;
        // Turns an absent permissions list into an empty list, so JSON without that key yields an
        // empty list from getPermissions instead of null; a list that is present goes through
        // CollectionUtils.safeCopy.
        this.mPermissions = builder.mPermissions != null ? CollectionUtils.safeCopy(builder.mPermissions) : Collections.emptyList();
    }

    @JsonProperty("type")
    public OoiType getType() {
        return mType;
    }

    @JsonProperty("permissions")
    public List<Permission> getPermissions() {
        return mPermissions;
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

        private OoiType mType;
        private List<Permission> mPermissions;

        public Builder() {
        }

        public Builder(ContentPermissions copy) {
            mType = copy.getType();
            mPermissions = copy.getPermissions();
        }

        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(List<Permission> permissions) {
            mPermissions = permissions;
            return this;
        }

        public ContentPermissions build() {
            return new ContentPermissions(this);
        }
    }
}
