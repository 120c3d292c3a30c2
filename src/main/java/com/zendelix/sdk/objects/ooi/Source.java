/*
 * Holds the supplier of an object: its id, name, logo and a set of labels, fixed once built.
 * Jackson reads it through the nested Builder. The private constructor turns the Builder's label
 * set into a new EnumSet that drops null entries, then wraps it read-only, so getLabels() never
 * returns null and callers cannot change it. newBuilder() passes that read-only set back to a
 * Builder, which works because build() copies it again.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Where an object comes from: the organization or user that supplies it, with its logo and labels
 * (verified, explorer's choice).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Source.Builder.class)
public class Source implements Identifiable {

    private final String mId;
    private final String mName;
    private final IdObject mLogo;
    private final Set<Label> mLabels;

    private Source(Builder builder) {
        this.mId = builder.mId;
        this.mName = builder.mName;
        this.mLogo = builder.mLogo;
        // Copying into a fresh EnumSet means later changes to the set handed to labels() do not
        // reach the built Source. Iteration follows the Label declaration order rather than the
        // JSON order, and a null or empty input gives an empty set.
        Set<Label> labels = EnumSet.noneOf(Label.class);
        if (builder.mLabels != null) {
            for (Label label : builder.mLabels) {
                // Labels this version does not know are read as null and left out.
                if (label != null) {
                    labels.add(label);
                }
            }
        }
        this.mLabels = Collections.unmodifiableSet(labels);
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("logo")
    public IdObject getLogo() {
        return mLogo;
    }

    @JsonProperty("labels")
    public Set<Label> getLabels() {
        return mLabels;
    }

    /**
     * Returns false for null, since EnumSet answers contains(null) with false rather than
     * throwing.
     */
    public boolean hasLabel(Label label) {
        return mLabels.contains(label);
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
        private IdObject mLogo;
        private Set<Label> mLabels;

        public Builder() {
        }

        public Builder(Source copy) {
            mId = copy.getId();
            mName = copy.getName();
            mLogo = copy.getLogo();
            // Receives the read-only set; calling labels() with a new set afterwards replaces it
            // rather than adding to it.
            mLabels = copy.getLabels();
        }

        @JsonProperty("logo")
        public Builder logo(IdObject logo) {
            mLogo = logo;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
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
