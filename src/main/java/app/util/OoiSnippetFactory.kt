package app.util

import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet

/**
 * Snippets for things that are no content items but are shown like them on the map.
 */
object OoiSnippetFactory {

    /**
     * A buddy's beacon at its last known place.
     */
    @JvmStatic
    fun fromBuddyBeacon(beacon: BuddyBeacon): OoiSnippet =
        OtherSnippet.builder(BuddyBeaconSnippetData(beacon))
            .id(beacon.id)
            .type(OoiType.OTHER)
            .point(beacon.message?.point)
            .build()
}
