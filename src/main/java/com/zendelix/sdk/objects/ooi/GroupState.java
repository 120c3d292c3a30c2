package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a group is open to everyone.
 */
public enum GroupState {
    /**
     * Anyone may join.
     */
    @JsonProperty("public")
    PUBLIC,
    /**
     * Joining needs the group's consent.
     */
    @JsonProperty("private")
    PRIVATE
}
