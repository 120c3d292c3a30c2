/*
 * Builds one request that loads timestamps for a list of ids on behalf of a session. The ids are
 * sent in batches of 100, each as its own request carrying the session token. The requests are
 * merged through TimestampsRequestTransform, and the merged list is reshaped into an IdListAnswer.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.transform
import com.zendelix.sdk.utils.CollectionUtils

internal class TimestampsRequestForSession(
    private val ids: List<String>,
    private val api: CommunitySynchronizationApi
) :
    (Session) -> BaseRequest<IdListAnswer> {

    override fun invoke(session: Session): BaseRequest<IdListAnswer> {
        // For example, 250 ids become batches of 100, 100 and 50, so three requests.
        return CollectionUtils.splitBy(ids, 100)
            .map { batch ->
                api.createLoadTimestampsRequest(batch, session.token)
            }.let { requests ->
                api.createBaseRequest(requests, TimestampsRequestTransform(), api.getDefaultCachingOptions())
            }.transform {
                // Wraps the merged list, passing its size and zero alongside it and null for the
                // two remaining arguments.
                IdListAnswer(it, null, it.size, 0, null)
            }
    }
}
