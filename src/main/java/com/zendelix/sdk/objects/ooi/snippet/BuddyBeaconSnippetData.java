/*
 * Wraps one buddy beacon in snippet data whose type is always BUDDY_BEACON.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;

/**
 * A buddy beacon shown as a snippet on the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuddyBeaconSnippetData extends OtherSnippetData {

    private final BuddyBeacon mBuddyBeacon;

    /**
     * Jackson builds it from the buddyBeacon key alone; the constructor fixes the type instead of
     * reading it from the JSON, and a missing key leaves the beacon null.
     */
    @JsonCreator
    public BuddyBeaconSnippetData(@JsonProperty("buddyBeacon") BuddyBeacon buddyBeacon) {
        super(Type.BUDDY_BEACON);
        this.mBuddyBeacon = buddyBeacon;
    }

    @JsonProperty("buddyBeacon")
    public BuddyBeacon getBuddyBeacon() {
        return mBuddyBeacon;
    }
}
