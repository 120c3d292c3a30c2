/*
 * Extends the detailed item with a region id, the current report and a history list. The Builder
 * collects them, either from JSON or from an existing report through newBuilder, and the
 * constructor settles the history so it is never null.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.Report;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of an avalanche report of a region: the current report and the ones before it, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AvalancheReport.Builder.class)
public class AvalancheReport extends OoiDetailed {

    private final String mRegionId;
    private final Report mReport;
    private final List<Report> mHistory;

    protected AvalancheReport(Builder builder) {
        super(builder);
        this.mRegionId = builder.mRegionId;
        this.mReport = builder.mReport;
        // A null history becomes an empty list, so getHistory never returns null; a given list
        // goes through CollectionUtils.safeCopy.
        this.mHistory = builder.mHistory != null ? CollectionUtils.safeCopy(builder.mHistory) : Collections.emptyList();
    }

    @JsonProperty("regionId")
    public String getRegionId() {
        return mRegionId;
    }

    @JsonProperty("report")
    public Report getReport() {
        return mReport;
    }

    @JsonProperty("history")
    public List<Report> getHistory() {
        return mHistory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<AvalancheReport.Builder, AvalancheReport> {

        private String mRegionId;
        private Report mReport;
        private List<Report> mHistory;

        public Builder() {
        }

        /**
         * Reads through the getters, so the history taken over is the report's own list and never
         * null; it passes through safeCopy again on build.
         */
        public Builder(AvalancheReport copy) {
            super(copy);
            mRegionId = copy.getRegionId();
            mReport = copy.getReport();
            mHistory = copy.getHistory();
        }

        @JsonProperty("regionId")
        public Builder regionId(String regionId) {
            mRegionId = regionId;
            return this;
        }

        @JsonProperty("report")
        public Builder report(Report report) {
            mReport = report;
            return this;
        }

        /**
         * Stores the list as given; passing null clears it, and build then yields an empty
         * history.
         */
        @JsonProperty("history")
        public Builder history(List<Report> history) {
            mHistory = history;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public AvalancheReport build() {
            return new AvalancheReport(this);
        }
    }
}
