/*
 * Models an event as a detailed item that also satisfies the EventSnippet interface, so code
 * written against EventSnippet can take a full Event. Its only value of its own is the
 * registration info, set through the nested Builder directly or by Jackson from JSON.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zendelix.sdk.objects.ooi.snippet.EventSnippet;
import com.zendelix.sdk.objects.ooi.snippet.EventSnippet.RegistrationInfo;

/**
 * The whole of an event, with how to register for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Event.Builder.class)
public class Event extends OoiDetailed implements EventSnippet {

    /**
     * The nested RegistrationInfo type of EventSnippet, stored as given and null when the JSON has
     * no registrationInfo.
     */
    private final RegistrationInfo mRegistrationInfo;

    protected Event(Builder builder) {
        super(builder);
        this.mRegistrationInfo = builder.mRegistrationInfo;
    }

    /**
     * Implements EventSnippet's getter; the annotation also ties it to the registrationInfo JSON
     * property.
     */
    @Override
    @JsonProperty("registrationInfo")
    public RegistrationInfo getRegistrationInfo() {
        return mRegistrationInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends OoiDetailedBuilder<Event.Builder, Event> {

        private RegistrationInfo mRegistrationInfo;

        public Builder() {
        }

        /**
         * Carries the registration info over by reference.
         */
        public Builder(Event copy) {
            super(copy);
            mRegistrationInfo = copy.getRegistrationInfo();
        }

        @JsonProperty("registrationInfo")
        public Builder registrationInfo(RegistrationInfo registrationInfo) {
            mRegistrationInfo = registrationInfo;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Event build() {
            return new Event(this);
        }
    }
}
