package content

import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.Contact
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Questions about content items that screens ask before showing them.
 */
object OoiUtils {

    /**
     * A deleted item is kept only to be synchronised away; screens don't offer it.
     */
    @JvmStatic
    fun isHidden(ooi: OoiSnippet): Boolean = ooi.meta?.workflow == Meta.WorkflowState.DELETED

    /**
     * The reference to [ooi] that comments, tasks and images about it carry.
     */
    @JvmStatic
    fun toRelatedOoi(ooi: OoiSnippet): RelatedOoi = RelatedOoi.builder().id(ooi.id).type(ooi.type).build()

    /**
     * Whether the report can be opened: it has an id and is not deleted.
     */
    @JvmStatic
    fun isEligibleReport(report: AvalancheReportSnippet): Boolean = report.id != null && !isHidden(report)

    /**
     * A track counts as recordable (complete) once it is stored on the server; a track that is
     * new on the device (being recorded, or never synchronised) is not.
     */
    @JvmStatic
    fun isRecordable(track: TrackSnippet): Boolean {
        val workflow = track.meta?.workflow ?: return false
        return workflow != Meta.WorkflowState.NEW
    }

    /**
     * The parts of [address] joined with [separator]: street, then post code and town, then the
     * country; the post code and the country only when asked for.
     */
    @JvmStatic
    fun formatAddress(address: LocationSnippetData.Address, separator: String, withZipCode: Boolean, withCountry: Boolean): String {
        val town = listOfNotNull(address.zipCode?.takeIf { withZipCode }, address.town)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        return listOfNotNull(address.street, town, address.country?.takeIf { withCountry })
            .filter { it.isNotBlank() }
            .joinToString(separator)
    }

    /**
     * Whether [ooi] holds nothing the user entered yet: no title, texts, images or place.
     */
    @JvmStatic
    fun isEmpty(ooi: OoiDetailed): Boolean =
        ooi.title.isNullOrBlank() && ooi.description.isNullOrBlank() && ooi.texts?.long.isNullOrBlank() &&
            ooi.texts?.short.isNullOrBlank() && ooi.images.isNullOrEmpty() && ooi.point == null

    /**
     * Clears what the server manages on an item (its meta but the workflow the user chose, and its
     * id unless [keepId]), so that the edited item is saved as the user's own.
     */
    @JvmStatic
    fun <B : OoiDetailedBuilder<B, T>, T : OoiDetailed> reset(builder: B, keepId: Boolean): B {
        builder.meta(builder.build().meta?.workflow?.let { Meta.builder().workflow(it).build() })
        if (!keepId) {
            builder.id(null)
        }
        return builder
    }

    /**
     * The short form of [ooi], as lists and links carry it.
     */
    @JvmStatic
    fun toOoiSnippet(ooi: OoiDetailed): OoiSnippet =
        OoiSnippet.Builder()
            .id(ooi.id)
            .type(ooi.type)
            .title(ooi.title)
            .point(ooi.point)
            .primaryImage(ooi.primaryImage)
            .meta(ooi.meta)
            .category(ooi.category)
            .bbox(ooi.bbox)
            .labels(ooi.labels)
            .teaserText(ooi.teaserText)
            .build()

    /**
     * The image that stands for [ooi], if it has one.
     */
    @JvmStatic
    fun primaryImage(ooi: OoiDetailed): Identifiable? = ooi.primaryImage

    /**
     * Whether the detail page offers the price of [ooi]: not for an item that is deleted.
     */
    @JvmStatic
    fun shouldShowPrice(ooi: OoiDetailed): Boolean = !isHidden(ooi)

    /**
     * Whether the provider of [ooi] takes inquiries through the project's inquiry page: lodgings
     * and offers do.
     */
    @JvmStatic
    fun hasInquiry(ooi: OoiDetailed): Boolean = ooi.type == OoiType.LODGING || ooi.type == OoiType.OFFER

    /**
     * The contact's phone number of an organization or user, or null when there is none.
     */
    @JvmStatic
    fun getPhoneNumber(ooi: OoiDetailed): String? = contactOf(ooi)?.phone?.takeIf { it.isNotBlank() }

    /**
     * The contact's homepage of an organization or user, or null when there is none.
     */
    @JvmStatic
    fun getHomepage(ooi: OoiDetailed): String? = contactOf(ooi)?.homepage?.takeIf { it.isNotBlank() }

    private fun contactOf(ooi: OoiDetailed): Contact? = when (ooi) {
        is Organization -> ooi.contact
        is User -> ooi.contact
        else -> null
    }

    /**
     * When a point of interest is open, as a text, or null when it does not say.
     */
    @JvmStatic
    fun getOpeningHours(ooi: OoiDetailed): String? = (ooi as? Poi)?.openingHours?.takeIf { it.isNotBlank() }

    /**
     * The current report of [report] when it tells the danger levels, else null.
     */
    @JvmStatic
    fun avalancheDangerOf(report: AvalancheReport): Report? = report.report?.let { dangerOf(it) }

    /**
     * [report] when it tells the danger levels, else null.
     */
    @JvmStatic
    fun dangerOf(report: Report): Report? = report.takeIf { it.dangerLevels != null }
}
