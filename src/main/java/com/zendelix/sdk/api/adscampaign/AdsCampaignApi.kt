/*
 * Finds ad campaign content ids and turns them into pageable lists of snippets or detailed
 * objects. An id lookup first asks the data source set in the configuration, if there is one, and
 * passes it the remote source as a fallback. When that gives no request, or its ids come back
 * null, the remote source builds an HTTP GET from the query's parameters. The snippet and ad
 * finders page through ids block by block: each block runs the id lookup with a narrowed query,
 * then loads the contents for those ids. The caller's caching options are passed along to every
 * step.
 */
package com.zendelix.sdk.api.adscampaign

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transform
import okhttp3.Request

internal class AdsCampaignApi(
    oa: OABase,
    configuration: Configuration
) : BaseApi(oa, configuration), AdsCampaignModule {

    /**
     * Created once per api instance; as an inner class it uses this api's base URI and request
     * helpers.
     */
    private val remoteDataSource = RemoteDataSource()

    override fun findAdIds(
        query: AdsCampaignQuery
    ): BaseRequest<IdListResponse> {
        return findAdIds(query, null)
    }

    override fun findAdIds(
        query: AdsCampaignQuery,
        cachingOptions: CachingOptions?
    ): BaseRequest<IdListResponse> {
        val dataSource = configuration.adsCampaignDataSource

        val answer = dataSource
            ?.findIds(remoteDataSource, query, cachingOptions)

        // A null answer means no data source is configured or it declined the query, so the remote
        // source is asked directly with no default source.
        return if (answer == null) {
            remoteDataSource.findIds(null, query, cachingOptions)
        } else {
            // If the configured source's request resolves to null ids, the lookup falls back to
            // the remote request; otherwise the ids are wrapped in a result request.
            answer.chainOptional {
                it
                    ?.let { ids ->
                        RequestFactory
                            .createResultRequest(ids)
                    }
                    ?: remoteDataSource.findIds(null, query, cachingOptions)
            }
        }
    }

    override fun findAdSnippets(
        query: AdsCampaignQuery
    ): PageableRequest<OoiSnippet> {
        return findAdSnippets(query, null)
    }

    override fun findAdSnippets(
        query: AdsCampaignQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<OoiSnippet> {
        // The second lambda receives a block size and offset. For example, (10, 20) copies this
        // query through newBuilder with count 10 and startIndex 20, so every other parameter is
        // kept. The first lambda then loads snippets for the ids returned.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            {
                oa.contents()
                    .loadOoiSnippets(it, cachingOptions)
            },
            { count: Int, startIndex: Int ->
                findAdIds(
                    query.newBlockQuery(
                        count,
                        startIndex
                    ),
                    cachingOptions
                )
            }
        )
    }

    override fun findAds(
        query: AdsCampaignQuery
    ): PageableRequest<OoiDetailed> {
        return findAds(query, null)
    }

    override fun findAds(
        query: AdsCampaignQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<OoiDetailed> {
        // Same paging as findAdSnippets, but each block of ids loads detailed objects.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            {
                oa.contents()
                    .loadOois(it, cachingOptions)
            },
            { count: Int, startIndex: Int ->
                findAdIds(
                    query.newBlockQuery(
                        count,
                        startIndex
                    ),
                    cachingOptions
                )
            }
        )
    }

    override fun getDefaultCachingOptions(): CachingOptions {
        return CachingOptions
            .builder()
            .maxStale(
                1800
            )
            .policy(CachingOptions.Policy.UPDATE)
            .build()
    }

    // Request creators

    private fun createAvalancheRegionsRequest(
        query: AdsCampaignQuery
    ): Request {
        // The path is the base URI plus adscampaign/placement, and all query parameters are
        // appended, including count and startIndex for block queries.
        val uriBuilder = getBaseUriBuilder()
            .appendPath("adscampaign")
            .appendPath("placement")
            .let { query.appendAsParams(it) }

        return createHttpGet(uriBuilder)
    }

    // Default data sources

    internal inner class RemoteDataSource :
        AdsCampaignModule.DataSource {

        override fun findIds(
            defaultDataSource: AdsCampaignModule.DataSource?,
            query: AdsCampaignQuery,
            cachingOptions: CachingOptions?
        ): BaseRequest<IdListResponse> {
            // A content id, if given, has to be numeric
            val ok = query.getContentId().isNullOrBlank() ||
                    query.getContentId()?.matches("[0-9]+".toRegex()) == true

            // A content id of "123", null or blank passes the check. "12a" fails it, so no HTTP
            // request is built.
            return if (ok) {
                // The response is parsed as IdListAnswer, wrapped as a single-result request and
                // passed through an identity transform to match the IdListResponse type.
                createAvalancheRegionsRequest(query)
                    .let { request ->
                        createBaseRequest(
                            request,
                            object : TypeReference<IdListAnswer>() {},
                            cachingOptions
                        )
                    }
                    .let { RequestFactory.createSingleResultRequest(it) }
                    .transform { it }
            } else {
                ResultRequest<IdListResponse>(null)
            }
        }
    }
}
