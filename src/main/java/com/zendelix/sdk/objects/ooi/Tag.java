/*
 * Holds a tag as a fixed id, title and name, which Jackson reads through the nested Builder by
 * calling the setter named after each JSON key and ignoring other keys. Absent keys leave their
 * field null. newBuilder() copies all three values, so one can be changed and a new tag built
 * without altering this one.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.Identifiable;

/**
 * A tag that can be given to content: its id, its name (the key properties are told apart by)
 * and its title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Tag.Builder.class)
public class Tag implements Identifiable {

    private final String mId;
    private final String mTitle;
    /**
     * Stored as given; nothing here trims, checks or compares it. Tag defines no equality of its
     * own, so two tags with the same name are different objects to equals().
     */
    private final String mName;

    private Tag(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mName = builder.mName;
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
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
        private String mTitle;
        private String mName;

        public Builder() {
        }

        public Builder(Tag copy) {
            mId = copy.getId();
            mTitle = copy.getTitle();
            mName = copy.getName();
        }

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

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Tag build() {
            return new Tag(this);
        }
    }
}
