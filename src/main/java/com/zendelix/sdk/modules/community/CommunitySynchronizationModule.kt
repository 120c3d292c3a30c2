package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.ConnectedAccount

/**
 * The signed-in user's accounts at partner services, and sending tours to them.
 */
interface CommunitySynchronizationModule : BaseModule {

    /**
     * Loads the partner accounts the user connected; null when that fails.
     */
    fun loadConnectedAccounts(
            cachingOptions: CachingOptions?)
            : BaseRequest<List<ConnectedAccount>>

    /**
     * Sends the tour to every connected account. Answers true when it was sent; false when it was
     * not, when no one is signed in, or for a null id (a tour that is not on the server yet).
     *
     * @param tourId the tour's id on the server.
     */
    fun sendTourToConnectedAccounts(
            tourId: String?)
            : BaseRequest<Boolean>
}
