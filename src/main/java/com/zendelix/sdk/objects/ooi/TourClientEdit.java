/*
 * Immutable wrapper around one Metrics value under the JSON key "metrics", built through the
 * nested Builder by Jackson or in code; newBuilder() carries the current Metrics over so it can be
 * replaced.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The measures the user set on the device for a tour, which take precedence over computed ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TourClientEdit.Builder.class)
public class TourClientEdit {

    /**
     * Null when the key is absent; the Metrics object is stored as given, not copied.
     */
    private final Metrics mMetrics;

    private TourClientEdit(Builder builder) {
        mMetrics = builder.mMetrics;
    }

    @JsonProperty("metrics")
    public Metrics getMetrics() {
        return mMetrics;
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

        private Metrics mMetrics;

        public Builder() {
        }

        /**
         * Takes over the same Metrics reference as the source edit.
         */
        public Builder(TourClientEdit copy) {
            mMetrics = copy.getMetrics();
        }

        @JsonProperty("metrics")
        public Builder metrics(Metrics metrics) {
            mMetrics = metrics;
            return this;
        }

        public TourClientEdit build() {
            return new TourClientEdit(this);
        }
    }
}
