package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Content items by id, in the order of the ids; unknown ids are left out.
 */
interface ContentsModule : BaseModule {

    fun loadOoiSnippets(ids: List<String>): BaseRequest<List<OoiSnippet>>

    fun loadOoiSnippets(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiSnippet>>

    fun loadOois(ids: List<String>): BaseRequest<List<OoiDetailed>>

    fun loadOois(ids: List<String>, cachingOptions: CachingOptions?): BaseRequest<List<OoiDetailed>>
}
