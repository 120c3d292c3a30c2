/*
 * Builds a contents request for a session and hands it, along with the ids, to a provider that
 * produces the final request. The base request carries headers built from the session token, the
 * API's default caching options, and an edit query parameter only when editable is set. The
 * provider decides how the ids are attached and what type the request returns.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.mutate
import com.zendelix.sdk.objects.community.authentication.Session

internal class OoisRequestForSession internal constructor(
    private val editable: Boolean,
    private val provider: CommunitySynchronizationApi.OoiRequestProvider,
    private val api: CommunitySynchronizationApi,
    private val ids: List<String>
) :
    (Session) -> BaseRequest<*> {

    override fun invoke(session: Session): BaseRequest<*> {
        // Without editable the map stays empty, so no edit parameter is sent.
        val queryParameters = HashMap<String, String>().apply {
            if (editable) {
                put("edit", "true")
            }
        }

        val baseRequest = mutate(
            api.OA.contents(),
            RequestFactory.createHeaders(session.token),
            queryParameters,
            api.getDefaultCachingOptions(),
            true
        )

        return provider.provideRequest(baseRequest, ids)
    }
}
