package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/**
 * The whole of a condition report: the item it is about and until when it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Condition.Builder.class)
public class Condition extends OoiDetailed {

    private final RelatedOoi mReference;
    private final String mValidUntil;
    private final String mDayOfInspection;

    protected Condition(Builder builder) {
        super(builder);
        this.mReference = builder.mReference;
        this.mValidUntil = builder.mValidUntil;
        this.mDayOfInspection = builder.mDayOfInspection;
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

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Condition.Builder, Condition> {

        private RelatedOoi mReference;
        private String mValidUntil;
        private String mDayOfInspection;

        public Builder() {
        }

        public Builder(Condition copy) {
            super(copy);
            mReference = copy.getReference();
            mValidUntil = copy.getValidUntil();
            mDayOfInspection = copy.getDayOfInspection();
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
