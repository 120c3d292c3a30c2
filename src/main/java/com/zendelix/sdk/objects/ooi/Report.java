/*
 * Holds one report as an immutable set of three values: the time it is valid, its danger levels
 * and its text. Jackson reads it through the nested Builder, whose setters share the JSON key
 * names and ignore unknown keys. Any key absent from the JSON leaves the matching field null.
 * newBuilder() copies all three values into a fresh Builder, so a changed report can be made
 * without touching this one.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * One avalanche report: when it was issued, its danger levels and its text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Report.Builder.class)
public class Report {

    private final Timestamp mValid;
    private final DangerLevels mDangerLevels;
    private final String mText;

    private Report(Builder builder) {
        this.mValid = builder.mValid;
        this.mDangerLevels = builder.mDangerLevels;
        this.mText = builder.mText;
    }

    @JsonProperty("valid")
    public Timestamp getValid() {
        return mValid;
    }

    @JsonProperty("dangerLevels")
    public DangerLevels getDangerLevels() {
        return mDangerLevels;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The copy holds the same Timestamp and DangerLevels references, not copies of them, so a
     * report built from it shares those objects with this one.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private Timestamp mValid;
        private DangerLevels mDangerLevels;
        private String mText;

        public Builder() {
        }

        public Builder(Report copy) {
            mValid = copy.getValid();
            mDangerLevels = copy.getDangerLevels();
            mText = copy.getText();
        }

        @JsonProperty("valid")
        public Builder valid(Timestamp valid) {
            mValid = valid;
            return this;
        }

        @JsonProperty("dangerLevels")
        public Builder dangerLevels(DangerLevels dangerLevels) {
            mDangerLevels = dangerLevels;
            return this;
        }

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Report build() {
            return new Report(this);
        }
    }
}
