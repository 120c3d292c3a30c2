package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What an event tells about itself besides what every content item has: how to register for it.
 */
public interface EventSnippet {

    RegistrationInfo getRegistrationInfo();

    /**
     * How to register for an event: the page where tickets are sold.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    final class RegistrationInfo {

        private final String mTicketUrl;

        public RegistrationInfo(@JsonProperty("ticketUrl") String ticketUrl) {
            this.mTicketUrl = ticketUrl;
        }

        @JsonProperty("ticketUrl")
        public String getTicketUrl() {
            return mTicketUrl;
        }
    }
}
