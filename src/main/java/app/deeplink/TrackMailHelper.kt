/*
 * Sends a track's statistics as a developer mail when the signed-in member qualifies.
 * sendTrackMail gets the member through FragmentErrorUtils.withUser. It sends only if a member
 * exists, the configured API server is the production one, the track has metrics and the member is
 * contained in accountIds. It then maps the track id to its backend id and turns metrics,
 * category, contact and version values into key-value lines. The lines go out through the SDK's
 * dev-mail call, whose asynchronous result reaches onMailSent.
 */
package app.deeplink

import errors.FragmentErrorUtils
import utils.MembershipUtils
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.settings.VersionInfo

/**
 * Sends the statistics of a track as a developer mail if the current user is contained in one of [accountIds]
 * and the production server is used.
 */
object TrackMailHelper {

    /**
     * Wrapped as id objects for the membership check, so only which ids are present matters, not
     * their order.
     */
    val accountIds = listOf(
            "23254155",
            "9625905",
            "100103399",

            "18530321",
            "6595261",
            "23440456",
            "62306193",
            "1045201",
            "43206739",
            "1045485",
            "35094543",
            "53482724",
            "43206719",
            "53482817",
            "8221806",
            "42758292",
            "15270535",

            "1045499",
    )

    /**
     * The body is empty, so the response node of the send has no effect.
     */
    private fun onMailSent(node: ObjectNode?) {
    }

    @JvmStatic
    fun sendTrackMail(track: Track, fragment: BaseFragment) {
        FragmentErrorUtils.withUser(fragment) { member ->
            val oax = OAX(fragment.requireContext())
            // All four conditions must hold. Because && short-circuits, a missing member, a
            // non-production server or a track without metrics never reaches the repository
            // lookup.
            if (
                    member != null
                    && oax.getConfiguration().apiServer.isProduction
                    && track.metrics != null
                    && RepositoryManager.instance(oax.context).utils().isContainedIn(member, CollectionUtils.asIdObjectList(accountIds))
            ) {
                // Maps a single-element list. If the result is empty, firstOrNull leaves trackId
                // null, and the mail line then reads "id: null".
                val trackId = RepositoryManager.instance(fragment.requireContext()).mapLocalIdsToBackendIdsOrFail(listOf(track.id)).firstOrNull()
                // Each absent value becomes the text null. Most use the elvis fallback, while
                // length goes through null.toString(). For example, a missing ascent gives
                // "elevation.ascent: null". The start time is the first entry of the times
                // property on the first feature of the first segment's main part. When the member
                // has no email, the fixed report address becomes the sender and the subject uses
                // the display name.
                mapOf<String, String?>(
                        "id" to trackId,
                        "duration.moving" to (track.metrics?.duration?.moving?.toString() ?: "null"),
                        "duration.minimal" to (track.metrics?.duration?.minimal?.toString() ?: "null"),
                        "distance.total" to (track.metrics?.distance?.total?.toString() ?: "null"),
                        "length" to track.metrics?.length.toString(),
                        "elevation.ascent" to (track.metrics?.elevation?.ascent?.toString() ?: "null"),
                        "elevation.descent" to (track.metrics?.elevation?.descent?.toString() ?: "null"),
                        "elevation.maxAltitude" to (track.metrics?.elevation?.maxAltitude?.toString() ?: "null"),
                        "elevation.minAltitude" to (track.metrics?.elevation?.minAltitude?.toString() ?: "null"),
                        "speed.average" to (track.metrics?.speed?.average?.toString() ?: "null"),
                        "speed.max" to (track.metrics?.speed?.max?.toString() ?: "null"),
                        "category.id" to (track.category?.id ?: "null"),
                        "category.title" to (track.category?.title ?: "null"),
                        "contact.email" to (member.contact?.email ?: "null"),
                        "track.startTime" to (track.path?.segments?.firstOrNull()?.main?.features?.firstOrNull()?.properties?.path("times")?.firstOrNull()?.longValue()?.toString() ?: "null"),
                        "app.versionSummary" to VersionInfo.versionSummary(),
                        "app.platform" to "android",
                ).let { additionalData ->
                    oax.util().sendDevMail(
                            member.contact?.email ?: "track.reports@mail.example",
                            "track.reports@mail.example",
                            "New track from ${member.contact?.email ?: MembershipUtils.displayName(member)}",
                            additionalData.map { "${it.key}: ${it.value}" }.joinToString(separator = "\n")
                    ).async { node: ObjectNode? ->
                        onMailSent(node)
                    }
                }
            }
        }
    }

}
