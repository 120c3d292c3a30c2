/*
 * Loads the reach report of one content item with a GET on contentreach/<id>, turning the JSON
 * tree of the answer into a report object.
 */
package com.zendelix.sdk.api.contentreach

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.ContentReachModule
import com.zendelix.sdk.objects.contentreach.ContentReachReport

/**
 * Reach reports from `contentreach/<id>`; the counts come from the events that the app's
 * content reach repository sends.
 */
internal class ContentReachApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), ContentReachModule {

    override fun loadReport(id: String) = loadReport(id, null)

    /**
     * The one-argument form passes null caching options on unchanged to createJsonRequest.
     */
    override fun loadReport(id: String, cachingOptions: CachingOptions?): BaseRequest<ContentReachReport> =
        createJsonRequest(createHttpGet(getBaseUriBuilder().appendPath("contentreach").appendPath(id)), cachingOptions) { node ->
            ObjectMappers.sharedMapper.treeToValue(node, ContentReachReport::class.java)
        }
}
