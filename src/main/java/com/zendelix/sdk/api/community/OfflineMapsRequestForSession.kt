/*
 * Builds one combined request that loads offline maps for a list of ids on behalf of a session.
 * The ids are split into batches using the snippet block size, and each batch becomes its own HTTP
 * request carrying the session token. All batch requests are then joined into one base request
 * whose responses go through OfflineMapsResultTransform, using the API's default caching options.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.Constants
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.utils.CollectionUtils
import okhttp3.Request

internal class OfflineMapsRequestForSession(
    private val ids: List<String>,
    private val api: CommunitySynchronizationApi
) :
    (Session) -> BaseRequest<List<OfflineMap>> {

    override fun invoke(session: Session): BaseRequest<List<OfflineMap>> {
        val requests = ArrayList<Request>()

        // If the block size were 50, for example, 120 ids would become batches of 50, 50 and 20,
        // giving three requests.
        for (batch in CollectionUtils.splitBy(ids, Constants.ooiRequestBlockSize(DisplayOption.SNIPPET))) {
            requests.add(api.createLoadOfflineMapsRequest(batch, session.token))
        }

        return api.createBaseRequest(requests, OfflineMapsResultTransform(), api.getDefaultCachingOptions())
    }
}
