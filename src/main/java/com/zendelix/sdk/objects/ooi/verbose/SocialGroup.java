package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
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

    protected SocialGroup(Builder builder) {
        super(builder);
        this.mParticipants = builder.mParticipants != null ? CollectionUtils.safeCopy(builder.mParticipants) : Collections.emptyList();
    }

    @JsonProperty("participants")
    public List<SocialGroupParticipant> getParticipants() {
        return mParticipants;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<SocialGroup.Builder, SocialGroup> {

        private List<SocialGroupParticipant> mParticipants;

        public Builder() {
        }

        public Builder(SocialGroup copy) {
            super(copy);
            mParticipants = copy.getParticipants();
        }

        @JsonProperty("participants")
        public Builder participants(List<SocialGroupParticipant> participants) {
            mParticipants = participants;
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
