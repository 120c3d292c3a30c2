/*
 * Holds a team activity's participants, start date, related tour id and visibility, on top of the
 * detailed-object fields it inherits from OoiDetailed. Jackson reads JSON into it through the
 * nested Builder. It creates a Builder, calls the setter named by each JSON property, skips
 * properties it does not know, and then calls build(). newBuilder() fills a Builder with an
 * existing activity's values, so a changed copy can be built while the original keeps its own.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a team activity, with its participants.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TeamActivity.Builder.class)
public class TeamActivity extends OoiDetailed {

    private final List<TeamActivityParticipant> mParticipants;
    /**
     * The start date stays the raw string from the JSON; nothing here parses it or checks its
     * format.
     */
    private final String mStartDate;
    private final String mRelatedTourId;

    private final Visibility mVisibility;

    protected TeamActivity(Builder builder) {
        super(builder);
        this.mVisibility = builder.mVisibility;
        // A null participants list becomes an empty list, so callers need not check for null; a
        // non-null list goes through CollectionUtils.safeCopy.
        this.mParticipants = builder.mParticipants != null ? CollectionUtils.safeCopy(builder.mParticipants) : Collections.emptyList();
        this.mStartDate = builder.mStartDate;
        this.mRelatedTourId = builder.mRelatedTourId;
    }

    @JsonProperty("participants")
    public List<TeamActivityParticipant> getParticipants() {
        return mParticipants;
    }

    @JsonProperty("startDate")
    public String getStartDate() {
        return mStartDate;
    }

    @JsonProperty("relatedTourId")
    public String getRelatedTourId() {
        return mRelatedTourId;
    }

    /**
     * Who may see and join the activity.
     */
    @JsonProperty("visibility")
    public Visibility getVisibility() {
        return mVisibility;
    }

    /**
     * Who may see the activity: everyone, or only the participants and those invited.
     */
    public enum Visibility {
        /**
         * These names are the JSON values: "public" is read as PUBLIC and "private" as PRIVATE,
         * and the same strings are written back on output.
         */
        @JsonProperty("public")
        PUBLIC,
        @JsonProperty("private")
        PRIVATE
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * With the empty prefix, the builder methods are named after their properties, with no "with"
     * or "set" in front, and Jackson calls build() once all properties are set.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<TeamActivity.Builder, TeamActivity> {

        private List<TeamActivityParticipant> mParticipants;
        private String mStartDate;
        private String mRelatedTourId;

        private Visibility mVisibility;

        public Builder() {
        }

        /**
         * Takes each value through the getters, so the builder holds the same participants list as
         * the source activity; build() sends it through the constructor's null check again.
         */
        public Builder(TeamActivity copy) {
            super(copy);
            mVisibility = copy.getVisibility();
            mParticipants = copy.getParticipants();
            mStartDate = copy.getStartDate();
            mRelatedTourId = copy.getRelatedTourId();
        }

        @JsonProperty("participants")
        public Builder participants(List<TeamActivityParticipant> participants) {
            mParticipants = participants;
            return this;
        }

        @JsonProperty("startDate")
        public Builder startDate(String startDate) {
            mStartDate = startDate;
            return this;
        }

        @JsonProperty("relatedTourId")
        public Builder relatedTourId(String relatedTourId) {
            mRelatedTourId = relatedTourId;
            return this;
        }

        @JsonProperty("visibility")
        public Builder visibility(Visibility visibility) {
            mVisibility = visibility;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public TeamActivity build() {
            return new TeamActivity(this);
        }
    }
}
