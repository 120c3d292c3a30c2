/*
 * Every list of ids is split into blocks whose size depends on the display option. Each block
 * becomes one GET, and the block requests go together to createBaseRequest with one parser. Whole
 * items go through the repository manager first: ids it maps to server ids are loaded, and items
 * that exist only on the device are then appended from local storage. The typed loaders for tours,
 * users, images and the like load whole items and keep those of the wanted class. The related and
 * availability modules are inner classes that share this instance's default caching options and
 * override rule.
 */
package com.zendelix.sdk.api.contents

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ApiResponse
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.Constants
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.modules.ContentsAvailabilityModule
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.modules.ContentsRelatedModule
import com.zendelix.sdk.objects.availability.Availability
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.transform
import com.zendelix.sdk.utils.CollectionUtils

/**
 * Loads content items from `contents/<id,id,...>?display=...`, in blocks of ids asked for in
 * parallel; related content from `contents/<id>/related`, availabilities from
 * `contents/<id>/availability` and avalanche reports from `avalanche/reports?ids=...`. Requests carry
 * the signed-in user's token, so that the user also gets their own private content. A copy made by
 * [com.zendelix.sdk.mutate] adapts each request with [requestDelegate] instead and has its own
 * default caching options, which with [overrideCachingOptions] replace a caller's.
 */
internal class ContentsApi(
    oa: OABase,
    configuration: Configuration,
    override val requestDelegate: RequestDelegate? = RequestDelegate { request ->
        oa.community().user().activeSession?.let { session ->
            request.newBuilder().apply { RequestFactory.createHeaders(session.token).forEach { (name, value) -> header(name, value) } }.build()
        } ?: request
    },
    private val defaultCachingOptions: CachingOptions? = null,
    private val overrideCachingOptions: Boolean = false
) : BaseApi(oa, configuration), ContentsModule {

    // Made once per instance; as inner classes they read this instance's caching settings.
    private val relatedModule = RelatedApi()
    private val availabilityModule = AvailabilityApi()

    // A copy's own defaults win; without them the base class's defaults are used.
    override fun getDefaultCachingOptions(): CachingOptions = defaultCachingOptions ?: super.getDefaultCachingOptions()

    override fun loadOoiSnippets(ids: List<String>) = loadOoiSnippets(ids, null)

    override fun loadOoiSnippets(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiSnippet>> =
        loadContents(ids, DisplayOption.SNIPPET, OoiSnippet::class.java, cachingOptions)

    // Loads a one-element list and takes its single item.
    override fun loadOoiSnippet(id: String): BaseRequest<OoiSnippet> =
        RequestFactory.createSingleResultRequest(loadOoiSnippets(listOf(id)))

    override fun loadOois(ids: List<String>) = loadOois(ids, null)

    override fun loadOois(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiDetailed>> {
        // Items made on the device are asked for by the server ids that their repositories keep;
        // one that the server doesn't have yet is the device's own.
        val manager = RepositoryManager.instance(oa.context)
        // Example: for ids [x, y], where the map gives x→s1 and nothing for y, contents/s1 is
        // asked for, and y is then taken from the device.
        val backendIds = manager.mapLocalIdsToBackendIds(ids)
        // The loaded list may be null and is then taken as empty, so device items are still
        // returned. Server items come first and local ones after, so the order can differ from
        // ids; an id found in neither place is dropped.
        return loadContents(ids.mapNotNull { backendIds[it] }, DisplayOption.FULL, OoiDetailed::class.java, cachingOptions)
            .chainOptional { loaded -> manager.work { loaded.orEmpty() + ids.filter { backendIds[it] == null }.mapNotNull { manager.localItem(it) } } }
    }

    // Takes the first loaded item whose type matches, or the first of any type when type is null;
    // with no match the lambda gives null.
    override fun loadOoi(id: String, type: OoiType?, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed> =
        loadOois(listOf(id), cachingOptions).transform { oois -> oois.firstOrNull { type == null || it.type == type } }

    override fun loadTour(id: String) = loadTour(id, null)

    // Loads the whole item and keeps it only if it is a Tour; an id of another type makes the
    // lambda give null.
    override fun loadTour(id: String, cachingOptions: CachingOptions?): BaseRequest<Tour> = loadOneOf(id, cachingOptions)

    override fun loadChallenge(id: String): BaseRequest<Challenge> = loadOneOf(id, null)

    override fun loadTeamActivity(id: String) = loadTeamActivity(id, null)

    override fun loadTeamActivity(id: String, cachingOptions: CachingOptions?): BaseRequest<TeamActivity> =
        loadOneOf(id, cachingOptions)

    // Images have no overload with caching options, so null is passed.
    override fun loadImages(ids: List<String>): BaseRequest<List<Image>> = loadAllOf(ids, null)

    override fun loadUsers(ids: List<String>) = loadUsers(ids, null)

    override fun loadUsers(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<User>> =
        loadAllOf(ids, cachingOptions)

    override fun loadAvalancheReports(ids: List<String>) = loadAvalancheReports(ids, null)

    override fun loadAvalancheReports(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<AvalancheReport>> {
        // No ids: all of the project's reports.
        val uriBuilder = getBaseUriBuilder()
            .appendPath("avalanche")
            .appendPath("reports")
        // Example: ids [r1, r2] give ?ids=r1,r2.
        if (ids.isNotEmpty()) uriBuilder.appendQueryParameter("ids", ids.joinToString(","))
        // The list is read from the reports array of the answer.
        return createJsonListRequest(createHttpGet(uriBuilder), "reports", AvalancheReport::class.java, options(cachingOptions))
    }

    override fun related(): ContentsRelatedModule = relatedModule

    override fun availability(): ContentsAvailabilityModule = availabilityModule

    // Reified, so filterIsInstance can test against T at run time; both helpers go through
    // loadOois and so also return device-only items of the right class.
    private inline fun <reified T : OoiDetailed> loadOneOf(id: String, cachingOptions: CachingOptions?): BaseRequest<T> =
        loadOois(listOf(id), cachingOptions).transform { it.filterIsInstance<T>().firstOrNull() }

    private inline fun <reified T : OoiDetailed> loadAllOf(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<T>> =
        loadOois(ids, cachingOptions).transform { it.filterIsInstance<T>() }

    // Example: a copy made with overrideCachingOptions true ignores a caller's DONT_CACHE and uses
    // its own defaults; otherwise the caller's value goes on, null included.
    private fun options(cachingOptions: CachingOptions?): CachingOptions? =
        if (overrideCachingOptions) getDefaultCachingOptions() else cachingOptions

    private fun <T : Any> loadContents(
        ids: List<String>,
        displayOption: DisplayOption,
        type: Class<T>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<T>> {
        // Example: if splitBy cuts the ids into runs of the block size, 25 ids with a block size
        // of 10 give three GETs, of 10, 10 and 5 ids.
        val requests = CollectionUtils.splitBy(ids, Constants.ooiRequestBlockSize(displayOption)).map { block ->
            createHttpGet(
                getBaseUriBuilder()
                    .appendPath("contents")
                    .appendPath(block.joinToString(","))
                    .appendQueryParameter("display", displayOption.rawValue)
            )
        }
        // Every block's body is read by the same parser; a body without a contents array gives an
        // empty list, because path returns a missing node that has no elements.
        return createBaseRequest<T, ContentsAnswer<T>>(requests, ObjectParser { body ->
            val mapper = ObjectMappers.sharedMapper
            ContentsAnswer(mapper.readTree(body).path("contents").map { mapper.treeToValue(it, type) })
        }, options(cachingOptions))
    }

    // Holds the parsed items of one block for createBaseRequest.
    private class ContentsAnswer<T : Any>(private val contents: List<T>) : ApiResponse<T> {
        override fun get(): List<T> = contents
    }

    /**
     * Related content from `contents/<id>/related?type=...`, whose ids are then loaded as
     * snippets or whole items.
     */
    private inner class RelatedApi : ContentsRelatedModule {

        /**
         * Delegates to the outer instance, so a copy's defaults also apply to related content.
         */
        override fun getDefaultCachingOptions(): CachingOptions = this@ContentsApi.getDefaultCachingOptions()

        /**
         * The query appends its own parameters after contents/<id>/related, and the answer is read
         * as a list of ids.
         */
        override fun findIds(query: RelatedQuery, cachingOptions: CachingOptions?): BaseRequest<IdListResponse> {
            val uriBuilder = getBaseUriBuilder()
                .appendPath("contents")
                .appendPath(query.id)
                .appendPath("related")
                .let { query.appendAsParams(it) }
            return createIdsRequest(createHttpGet(uriBuilder), options(cachingOptions))
        }

        /**
         * For each (count, startIndex) the pager asks for, findIds gets a block of ids, which
         * loadOoiSnippets then turns into snippets.
         */
        override fun findOoiSnippets(query: RelatedQuery, cachingOptions: CachingOptions?): PageableRequest<OoiSnippet> =
            RequestFactory.createChainedPagerRequest(
                query.count,
                { ids -> loadOoiSnippets(ids, cachingOptions) },
                { count, startIndex -> findIds(query.newBlockQuery(count, startIndex), cachingOptions) }
            )

        /**
         * Pages the same way as findOoiSnippets, but the ids go through loadOois and so through
         * the repository mapping.
         */
        override fun findOois(query: RelatedQuery, cachingOptions: CachingOptions?): PageableRequest<OoiDetailed> =
            RequestFactory.createChainedPagerRequest(
                query.count,
                { ids -> loadOois(ids, cachingOptions) },
                { count, startIndex -> findIds(query.newBlockQuery(count, startIndex), cachingOptions) }
            )
    }

    /**
     * The days an item can be booked, from `contents/<id>/availability?type=...`.
     */
    private inner class AvailabilityApi : ContentsAvailabilityModule {

        /**
         * Delegates to the outer instance, so a copy's defaults apply to availabilities too.
         */
        override fun getDefaultCachingOptions(): CachingOptions = this@ContentsApi.getDefaultCachingOptions()

        override fun loadAvailabilities(id: String, type: OoiType): BaseRequest<List<Availability>> {
            val uriBuilder = getBaseUriBuilder()
                .appendPath("contents")
                .appendPath(id)
                .appendPath("availability")
                .appendQueryParameter("type", type.mRawValue)
            // options(null) gives a copy's defaults when it overrides, and no caching options
            // otherwise.
            return createJsonListRequest(createHttpGet(uriBuilder), "availabilities", Availability::class.java, options(null))
        }
    }
}
