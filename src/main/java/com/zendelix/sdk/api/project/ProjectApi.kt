/*
 * Builds the requests and address strings for the project endpoints below the base URI. Content
 * types and the menu are GET requests read as JSON lists, and a widget page is read as one object
 * through the shared Jackson mapper. The portal, report and inquiry addresses are plain strings
 * from pageUrl, which adds a contentId parameter only when one is given. A flight video order is a
 * POST that needs the current session's token and bypasses the cache.
 */
package com.zendelix.sdk.api.project

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.community.CommunityBaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.project.menu.Menu

/**
 * The project's content types (`project/contenttypes`), menu (`project/menu`), widget pages
 * (`project/widgetpage/<type>`), web pages (`project/page/<name>`) and flight video orders
 * (`project/flightvideos`, with the signed-in user's token).
 */
internal class ProjectApi(oa: OABase, configuration: Configuration) : CommunityBaseApi(oa, configuration), ProjectModuleX {

    /**
     * Passes no list key and no caching options, unlike the flight video order below, which names
     * "orders" and its own caching.
     */
    override fun contentTypes(): BaseRequest<List<ContentType>> = createJsonListRequest(
        createHttpGet(getBaseUriBuilder().appendPath("project").appendPath("contenttypes")), null, ContentType::class.java, null
    )

    override fun menu(): BaseRequest<List<Menu>> = createJsonListRequest(
        createHttpGet(getBaseUriBuilder().appendPath("project").appendPath("menu")), null, Menu::class.java, null
    )

    /**
     * Same request with null caching options.
     */
    override fun loadPage(type: ProjectPage.Type) = loadPage(type, null)

    override fun loadPage(type: ProjectPage.Type, cachingOptions: CachingOptions?): BaseRequest<ProjectPage> {
        // The type's raw value is the last path segment, so each page type has its own address.
        val uriBuilder = getBaseUriBuilder().appendPath("project").appendPath("widgetpage").appendPath(type.mRawValue)
        return createJsonRequest(createHttpGet(uriBuilder), cachingOptions) { node ->
            ObjectMappers.sharedMapper.treeToValue(node, ProjectPage::class.java)
        }
    }

    /**
     * Portal pages carry no contentId; the report and inquiry addresses below carry the item's id.
     */
    override fun portalPageUrl(page: ProjectModuleX.PortalPage): String = pageUrl(page.rawValue, null)

    override fun ugcReportUrl(ooiId: String): String = pageUrl("report", ooiId)

    override fun inquireUrl(ooi: OoiSnippet): String = pageUrl("inquiry", ooi.id)

    override fun requestFlightVideoCreation(
        ooiId: String,
        ooiType: String,
        audio: String?,
        oneMinuteVideo: Boolean,
        publishToYouTube: Boolean,
        directDownload: Boolean
    ): BaseRequest<List<FlightVideoCreationResponse>> {
        // With no session or no token, no POST is built; the answer is a ResultRequest wrapping
        // null.
        val token = session?.token ?: return ResultRequest(null)
        // The keys are the body's field names; a null audio is put into the map as null.
        val order = mapOf(
            "contentId" to ooiId,
            "contentType" to ooiType,
            "audio" to audio,
            "oneMinuteVideo" to oneMinuteVideo,
            "publishToYouTube" to publishToYouTube,
            "directDownload" to directDownload
        )
        val request = createPost(getBaseUriBuilder().appendPath("project").appendPath("flightvideos"), token, order)
        // DONT_CACHE keeps an order's answer from being served from the cache for a later
        // identical order.
        return createJsonListRequest(request, "orders", FlightVideoCreationResponse::class.java,
            CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build())
    }

    /**
     * For example, pageUrl("report", "42") gives <base>/project/page/report?contentId=42, and
     * pageUrl(name, null) gives no query string.
     */
    private fun pageUrl(name: String, contentId: String?): String = getBaseUriBuilder()
        .appendPath("project")
        .appendPath("page")
        .appendPath(name)
        .apply { contentId?.let { appendQueryParameter("contentId", it) } }
        .build()
        .toString()
}
