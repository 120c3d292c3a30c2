package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse

/**
 * The project's web pages (legal texts, community pages, forms) and its flight video service.
 */
interface ProjectModuleX : ProjectModule {

    /**
     * The address of one of the project's web pages.
     */
    fun portalPageUrl(page: PortalPage): String

    /**
     * The address of the form for reporting a user's content.
     */
    fun ugcReportUrl(ooiId: String): String

    /**
     * The address of the form for asking the provider of an item (a lodging, a guide).
     */
    fun inquireUrl(ooi: OoiSnippet): String

    /**
     * Orders a flight video of a tour or track, with the music chosen; answers the signed-in user's
     * orders, newest first, or null when the order failed.
     */
    fun requestFlightVideoCreation(
        ooiId: String,
        ooiType: String,
        audio: String?,
        oneMinuteVideo: Boolean,
        publishToYouTube: Boolean,
        directDownload: Boolean
    ): BaseRequest<List<FlightVideoCreationResponse>>

    enum class PortalPage(val rawValue: String) {
        IMPRINT("imprint"),
        PRIVACY("privacy"),
        TERMS_AND_CONDITIONS("terms"),
        MAP_COPYRIGHT("map-copyright"),
        IMAGE_HANDLING("image-handling"),
        CUSTOMER_INFORMATION("customer-information"),
        RIGHT_OF_REVOCATION("right-of-revocation"),
        TERMS_OF_PAYMENT("terms-of-payment"),
        COMMUNITY("community"),
        PRO_BENEFITS("pro-benefits")
    }
}
