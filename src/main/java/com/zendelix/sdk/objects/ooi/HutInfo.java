package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a hut is marked as.
 */
public enum HutInfo {
    /**
     * An official mountain hut of the alpine club (AV), which takes booking inquiries.
     */
    @JsonProperty("isOfficialAvMountainHut")
    IS_OFFICIAL_AV_MOUNTAIN_HUT
}
