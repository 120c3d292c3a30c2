/*
 * Adds a group's participants, activities, regions and joining state to the shared detailed
 * values. SocialGroup.Builder collects them from JSON or from code, and the constructor fixes them
 * once. Each missing list becomes an empty one, so the list getters never return null; only the
 * group state may stay null.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.GroupState;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * The whole of a group, with its members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = SocialGroup.Builder.class)
public class SocialGroup extends OoiDetailed {

    private final List<SocialGroupParticipant> mParticipants;

    private final List<Category> mActivities;
    private final List<RelatedRegion> mRegions;
    private final GroupState mGroupState;

    /**
     * Each list is null-checked on its own. A group that arrives with participants but no regions
     * still gives an empty regions list.
     */
    protected SocialGroup(Builder builder) {
        super(builder);
        this.mGroupState = builder.mGroupState;
        this.mRegions = builder.mRegions != null ? CollectionUtils.safeCopy(builder.mRegions) : Collections.emptyList();
        this.mActivities = builder.mActivities != null ? CollectionUtils.safeCopy(builder.mActivities) : Collections.emptyList();
        this.mParticipants = builder.mParticipants != null ? CollectionUtils.safeCopy(builder.mParticipants) : Collections.emptyList();
    }

    @JsonProperty("participants")
    public List<SocialGroupParticipant> getParticipants() {
        return mParticipants;
    }

    /**
     * The activities the group is about.
     */
    @JsonProperty("activities")
    public List<Category> getActivities() {
        return mActivities;
    }

    /**
     * The regions the group is active in.
     */
    @JsonProperty("regions")
    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    /**
     * Whether anyone may join the group or only those it accepts.
     */
    @JsonProperty("groupState")
    public GroupState getGroupState() {
        return mGroupState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson fills this builder through participants, activities, regions, groupState and the
     * inherited setters, ignoring unknown keys, and then calls build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SocialGroup.Builder, SocialGroup> {

        private List<RelatedRegion> mRegions;
        private List<Category> mActivities;
        private List<SocialGroupParticipant> mParticipants;

        private GroupState mGroupState;

        public Builder() {
        }

        /**
         * Copies the group state and the three lists as the getters return them, so a list that
         * was empty stays empty in the rebuilt group.
         */
        public Builder(SocialGroup copy) {
            super(copy);
            mGroupState = copy.getGroupState();
            mRegions = copy.getRegions();
            mActivities = copy.getActivities();
            mParticipants = copy.getParticipants();
        }

        /**
         * Replaces the whole participant list. This builder has no method to add a single
         * participant, so a change means passing a new list.
         */
        @JsonProperty("participants")
        public Builder participants(List<SocialGroupParticipant> participants) {
            mParticipants = participants;
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        /**
         * Null is stored as is and gives a group whose getGroupState() is null.
         */
        @JsonProperty("groupState")
        public Builder groupState(GroupState groupState) {
            mGroupState = groupState;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SocialGroup build() {
            return new SocialGroup(this);
        }
    }
}
