/*
 * Holds a user's level strings, a pro flag and a list of subscriptions in an immutable value. The
 * value is built through the nested Builder, which is also the type Jackson fills when reading
 * JSON. Jackson sets whichever of the five keys are present and then calls build(). The getters
 * name the same keys for writing, so a value round-trips.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.List;

/**
 * The membership level of a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Membership.Builder.class)
public class Membership {

    private final String mLevel;
    private final String mBusinessLevel;
    private final String mTitle;
    /**
     * This is a primitive, so a JSON object without proUser, or a builder that never sets it,
     * yields false.
     */
    private final boolean mProUser;
    private final List<Subscription> mSubscriptions;

    private Membership(Builder builder) {
        this.mLevel = builder.mLevel;
        this.mBusinessLevel = builder.mBusinessLevel;
        this.mTitle = builder.mTitle;
        this.mProUser = builder.mProUser;
        // A missing or null subscriptions list becomes the shared empty list, so getSubscriptions
        // never returns null. That empty list cannot be added to.
        this.mSubscriptions = builder.mSubscriptions != null ? builder.mSubscriptions : Collections.emptyList();
    }

    @JsonProperty("subscriptions")
    public List<Subscription> getSubscriptions() {
        return mSubscriptions;
    }

    @JsonProperty("level")
    public String getLevel() {
        return mLevel;
    }

    @JsonProperty("businessLevel")
    public String getBusinessLevel() {
        return mBusinessLevel;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("proUser")
    public boolean isProUser() {
        return mProUser;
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

        private String mLevel;
        private String mBusinessLevel;
        private String mTitle;
        private boolean mProUser;
        /**
         * Stays null until subscriptions is called; the constructor then supplies the empty
         * default.
         */
        private List<Subscription> mSubscriptions;

        public Builder() {
        }

        /**
         * Takes over every value, including the list itself. When the source had no subscriptions,
         * this is the empty list, which build keeps as it is.
         */
        public Builder(Membership copy) {
            mLevel = copy.getLevel();
            mBusinessLevel = copy.getBusinessLevel();
            mTitle = copy.getTitle();
            mProUser = copy.isProUser();
            mSubscriptions = copy.getSubscriptions();
        }

        @JsonProperty("subscriptions")
        public Builder subscriptions(List<Subscription> subscriptions) {
            mSubscriptions = subscriptions;
            return this;
        }

        @JsonProperty("level")
        public Builder level(String level) {
            mLevel = level;
            return this;
        }

        @JsonProperty("businessLevel")
        public Builder businessLevel(String businessLevel) {
            mBusinessLevel = businessLevel;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("proUser")
        public Builder proUser(boolean proUser) {
            mProUser = proUser;
            return this;
        }

        public Membership build() {
            return new Membership(this);
        }
    }
}
