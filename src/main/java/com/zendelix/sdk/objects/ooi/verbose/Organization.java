/*
 * Holds an organization's contact data, social profiles and publication counts on top of the
 * shared detailed values, and is built only through its Builder. Jackson reads JSON into the
 * Builder, matching keys through @JsonProperty and skipping unknown ones, and then calls build().
 * newBuilder() starts a Builder from an existing instance to derive a changed copy.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.UserStats;
import com.zendelix.sdk.objects.ooi.WebProfile;

/**
 * The whole of an organization: how to contact it, its social profiles and the counts of what it
 * published.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Organization.Builder.class)
public class Organization extends OoiDetailed {

    private final Contact mContact;
    private final UserStats mStats;

    private final WebProfile mWebProfile;
    /**
     * After construction getStats() is never null. Contact and web profile stay null when they are
     * not given.
     */
    protected Organization(Builder builder) {
        super(builder);
        this.mWebProfile = builder.mWebProfile;
        this.mContact = builder.mContact;
        // Counts the server did not send are zero.
        this.mStats = builder.mStats != null ? builder.mStats : UserStats.builder().build();
    }

    @JsonProperty("contact")
    public Contact getContact() {
        return mContact;
    }

    @JsonProperty("stats")
    public UserStats getStats() {
        return mStats;
    }

    /**
     * The organization's profiles on social networks; null when it has none.
     */
    @JsonProperty("webProfile")
    public WebProfile getWebProfile() {
        return mWebProfile;
    }

    /**
     * Starts an empty builder. build() on it yields an organization with no contact, no web
     * profile and default stats.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson uses this builder. An empty prefix means methods such as contact are called directly
     * for their keys, and the shared keys are handled by OoiDetailedBuilder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Organization.Builder, Organization> {

        private WebProfile mWebProfile;
        private Contact mContact;
        private UserStats mStats;

        public Builder() {
        }

        /**
         * Takes the values of an existing organization. Its stats are already non-null, so a
         * rebuilt copy keeps them unless stats(null) is called, which falls back to the default
         * again.
         */
        public Builder(Organization copy) {
            super(copy);
            mWebProfile = copy.getWebProfile();
            mContact = copy.getContact();
            mStats = copy.getStats();
        }

        @JsonProperty("contact")
        public Builder contact(Contact contact) {
            mContact = contact;
            return this;
        }

        @JsonProperty("stats")
        public Builder stats(UserStats stats) {
            mStats = stats;
            return this;
        }

        @JsonProperty("webProfile")
        public Builder webProfile(WebProfile webProfile) {
            mWebProfile = webProfile;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Organization build() {
            return new Organization(this);
        }
    }
}
