/*
 * Bundles the descriptive data of an object into an immutable value that Jackson reads and writes:
 * author, source, timestamps, workflow state, permissions, premium and license. Reading goes
 * through the nested Builder, whose unprefixed setters match the JSON keys, and then build().
 * Writing uses the annotated getters and leaves out null fields. The timestamp strings are kept as
 * they arrive and are turned into Dates only on request, by getCreatedAt and getLastModifiedAt
 * through parse. WorkflowState maps the workflow text to a constant in both directions.
 */
package com.zendelix.sdk.objects.ooi;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Who made an object, where it comes from, when it was created and last changed, its publishing
 * state, and what the signed-in user may do with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = Meta.Builder.class)
public class Meta {

    /**
     * The publishing state of an object: new (only on the device or not yet published), published,
     * or deleted.
     */
    public enum WorkflowState {
        NEW("new"),
        PUBLISHED("published"),
        DELETED("deleted");

        public final String mRawValue;

        WorkflowState(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }

        /**
         * Jackson uses this to read workflow text. The match ignores case, so "Published" gives
         * PUBLISHED. Null, or any word not listed, gives null rather than an error and leaves the
         * field unset.
         */
        @Nullable
        @JsonCreator
        public static WorkflowState from(@Nullable String rawValue) {
            if (rawValue == null) return null;
            for (WorkflowState state : values()) {
                if (state.mRawValue.equalsIgnoreCase(rawValue)) {
                    return state;
                }
            }
            return null;
        }
    }

    private final Author mAuthor;
    private final Source mSource;
    private final Timestamp mTimestamp;
    private final WorkflowState mWorkflow;
    private final Set<Permission> mPermissions;
    private final Premium mPremium;
    private final License mLicense;

    private Meta(Builder builder) {
        this.mAuthor = builder.mAuthor;
        this.mSource = builder.mSource;
        this.mTimestamp = builder.mTimestamp;
        this.mWorkflow = builder.mWorkflow;
        // The set is copied into a LinkedHashSet, which keeps the caller's iteration order, and
        // then wrapped read-only. Later changes to the set given to the builder therefore do not
        // reach this object, and callers cannot change it. Without permissions the empty set is
        // used, so getPermissions never returns null.
        this.mPermissions = builder.mPermissions != null
                ? Collections.unmodifiableSet(new LinkedHashSet<>(builder.mPermissions)) : Collections.emptySet();
        this.mPremium = builder.mPremium;
        this.mLicense = builder.mLicense;
    }

    @JsonProperty("author")
    public Author getAuthor() {
        return mAuthor;
    }

    @JsonProperty("source")
    public Source getSource() {
        return mSource;
    }

    @JsonProperty("timestamp")
    public Timestamp getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("workflow")
    public WorkflowState getWorkflow() {
        return mWorkflow;
    }

    @JsonProperty("permissions")
    public Set<Permission> getPermissions() {
        return mPermissions;
    }

    @JsonProperty("premium")
    public Premium getPremium() {
        return mPremium;
    }

    @JsonProperty("license")
    public License getLicense() {
        return mLicense;
    }

    /**
     * Left out of JSON output because it is derived from the timestamp rather than stored. Returns
     * null when there is no timestamp or when its creation text is missing or unreadable.
     */
    @JsonIgnore
    public Date getCreatedAt() {
        return mTimestamp != null ? parse(mTimestamp.getCreatedAt()) : null;
    }

    @JsonIgnore
    public Date getLastModifiedAt() {
        return mTimestamp != null ? parse(mTimestamp.getLastModifiedAt()) : null;
    }

    /**
     * Reads the text with Instant.parse, which expects the ISO-8601 instant form with a trailing
     * zone marker, and turns it into a Date. Text in any other form, such as a date with no time,
     * gives null instead of an exception.
     */
    @Nullable
    private static Date parse(@Nullable String iso) {
        if (iso == null) {
            return null;
        }
        try {
            return Date.from(Instant.parse(iso));
        } catch (DateTimeParseException e) {
            return null;
        }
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

        private Author mAuthor;
        private Source mSource;
        private Timestamp mTimestamp;
        private WorkflowState mWorkflow;
        private Set<Permission> mPermissions;
        private Premium mPremium;
        private License mLicense;

        public Builder() {
        }

        /**
         * Reads the fields directly. The permissions set handed over is this object's read-only
         * copy, and build copies it again, so the two instances never share a permissions set.
         */
        public Builder(Meta copy) {
            mAuthor = copy.mAuthor;
            mSource = copy.mSource;
            mTimestamp = copy.mTimestamp;
            mWorkflow = copy.mWorkflow;
            mPermissions = copy.mPermissions;
            mPremium = copy.mPremium;
            mLicense = copy.mLicense;
        }

        @JsonProperty("author")
        public Builder author(Author author) {
            mAuthor = author;
            return this;
        }

        @JsonProperty("source")
        public Builder source(Source source) {
            mSource = source;
            return this;
        }

        @JsonProperty("timestamp")
        public Builder timestamp(Timestamp timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        @JsonProperty("workflow")
        public Builder workflow(WorkflowState workflow) {
            mWorkflow = workflow;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(Set<Permission> permissions) {
            mPermissions = permissions;
            return this;
        }

        @JsonProperty("premium")
        public Builder premium(Premium premium) {
            mPremium = premium;
            return this;
        }

        @JsonProperty("license")
        public Builder license(License license) {
            mLicense = license;
            return this;
        }

        public Meta build() {
            return new Meta(this);
        }
    }
}
