package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.contentreach.ContentReachReport

/**
 * How far an item reached: how often it was shown, opened, acted on and downloaded.
 */
interface ContentReachModule : BaseModule {

    fun loadReport(id: String): BaseRequest<ContentReachReport>

    fun loadReport(id: String, cachingOptions: CachingOptions?): BaseRequest<ContentReachReport>
}
