/*
 * Models a report on the state of another item, naming the item, the activity it was checked for,
 * the day of inspection and until when the report applies. It is filled through its nested
 * Builder, directly or by Jackson from JSON, and newBuilder() copies an existing report's values
 * back into a builder for changes.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/**
 * The whole of a condition report: the item it is about, until when it holds, the day it was
 * inspected and the activity (a routing category) it was inspected for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Condition.Builder.class)
public class Condition extends OoiDetailed {

    private final RelatedOoi mReference;
    /**
     * Both days are raw strings exactly as received; nothing here parses them or checks that the
     * inspection lies before validUntil.
     */
    private final String mValidUntil;
    private final String mDayOfInspection;
    /**
     * A Category object, not a name; null when the JSON has no activity.
     */
    private final Category mActivity;

    protected Condition(Builder builder) {
        super(builder);
        this.mReference = builder.mReference;
        this.mValidUntil = builder.mValidUntil;
        this.mDayOfInspection = builder.mDayOfInspection;
        this.mActivity = builder.mActivity;
    }

    @JsonProperty("reference")
    public RelatedOoi getReference() {
        return mReference;
    }

    @JsonProperty("validUntil")
    public String getValidUntil() {
        return mValidUntil;
    }

    @JsonProperty("dayOfInspection")
    public String getDayOfInspection() {
        return mDayOfInspection;
    }

    @JsonProperty("activity")
    public Category getActivity() {
        return mActivity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson maps each JSON property to the builder method of the same name, because withPrefix
     * is empty, and skips unknown properties instead of failing.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Condition.Builder, Condition> {

        private RelatedOoi mReference;
        private String mValidUntil;
        private String mDayOfInspection;
        private Category mActivity;

        public Builder() {
        }

        /**
         * Copies the four values through the getters, which return the fields unchanged;
         * super(copy) receives the whole report first.
         */
        public Builder(Condition copy) {
            super(copy);
            mReference = copy.getReference();
            mValidUntil = copy.getValidUntil();
            mDayOfInspection = copy.getDayOfInspection();
            mActivity = copy.getActivity();
        }

        @JsonProperty("reference")
        public Builder reference(RelatedOoi reference) {
            mReference = reference;
            return this;
        }

        @JsonProperty("validUntil")
        public Builder validUntil(String validUntil) {
            mValidUntil = validUntil;
            return this;
        }

        @JsonProperty("dayOfInspection")
        public Builder dayOfInspection(String dayOfInspection) {
            mDayOfInspection = dayOfInspection;
            return this;
        }

        @JsonProperty("activity")
        public Builder activity(Category activity) {
            mActivity = activity;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Condition build() {
            return new Condition(this);
        }
    }
}
