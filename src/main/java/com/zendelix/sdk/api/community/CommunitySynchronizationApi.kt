package com.zendelix.sdk.api.community

import android.net.Uri
import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.ContentsModule
import com.zendelix.sdk.modules.community.CommunitySynchronizationModule
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.ooi.ConnectedAccount
import com.zendelix.sdk.transform
import okhttp3.Request

/**
 * Calls for keeping the user's content in step with the server, always answered by the server
 * itself: the user's contents with their timestamps (`contents/<ids>`, with the session's token),
 * offline maps stored with the user's content, and the partner accounts
 * (`community/connectedaccounts`), to which tours are sent.
 */
internal class CommunitySynchronizationApi(oa: OABase, configuration: Configuration) :
    CommunityBaseApi(oa, configuration), CommunitySynchronizationModule {

    /**
     * Makes the request for contents by id, given a contents module that sends the session's
     * token.
     */
    fun interface OoiRequestProvider {

        fun provideRequest(contents: ContentsModule, ids: List<String>): BaseRequest<*>
    }

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    /**
     * The snippets of a block of contents, whose meta holds when each was last changed; read with
     * [TimestampsRequestTransform].
     */
    fun createLoadTimestampsRequest(ids: List<String>, token: String?): Request =
        createGet(contentsUriBuilder(ids, DisplayOption.SNIPPET), token)

    /**
     * A block of offline maps, stored with the user's content; read with
     * [OfflineMapsResultTransform].
     */
    fun createLoadOfflineMapsRequest(ids: List<String>, token: String?): Request =
        createGet(contentsUriBuilder(ids, DisplayOption.FULL), token)

    override fun loadConnectedAccounts(cachingOptions: CachingOptions?): BaseRequest<List<ConnectedAccount>> =
        withSession { session ->
            createResultRequest(createGet(communityUriBuilder("connectedaccounts"), session.token), cachingOptions) { body ->
                ObjectMappers.sharedMapper.readValue(body, object : TypeReference<List<ConnectedAccount>>() {})
            }
        }.transform(ConnectedAccountsExtractor)

    /**
     * The server answers one flag for each connected account.
     */
    override fun sendTourToConnectedAccounts(tourId: String?): BaseRequest<Boolean> {
        val result = if (tourId == null) {
            ResultRequest(CommunityResult.failure(CommunityResult.Error.REQUEST_FAILED))
        } else {
            withSession { session ->
                createResultRequest(
                    createPost(communityUriBuilder("connectedaccounts", "tours", tourId), session.token, null),
                    getDefaultCachingOptions()
                ) { body -> ObjectMappers.sharedMapper.readValue(body, object : TypeReference<List<Boolean>>() {}) }
            }
        }
        return result.transform(SendTourResultExtractor)
    }

    private fun contentsUriBuilder(ids: List<String>, displayOption: DisplayOption): Uri.Builder =
        getBaseUriBuilder()
            .appendPath("contents")
            .appendPath(ids.joinToString(","))
            .appendQueryParameter("display", displayOption.rawValue)
}
