/*
 * Loads one item shared by a link, through a copy of the contents module that sends the share
 * token as a query parameter and, when someone is signed in, the session token's headers.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.mutate
import com.zendelix.sdk.modules.community.CommunityShareModule
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Items shared by a link, loaded with `contents/<id>?display=full&shareToken=...`.
 */
internal class CommunityShareApi(oa: OABase, configuration: Configuration) : CommunityBaseApi(oa, configuration), CommunityShareModule {

    override fun load(id: String, type: OoiType?, shareToken: String, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed> {
        val headers = session?.let { RequestFactory.createHeaders(it.token) } ?: emptyMap()
        // The caller's caching options are used when given, and the class's default ones only when
        // none are.
        val contents = mutate(oa.contents(), headers, mapOf("shareToken" to shareToken), cachingOptions ?: getDefaultCachingOptions(), false)
        return contents.loadOoi(id, type, cachingOptions)
    }
}
