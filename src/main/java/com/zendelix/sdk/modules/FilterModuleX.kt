package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.filter.SocialGroupFilterQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Content found by filters.
 */
interface FilterModuleX : BaseModule {

    fun findSocialGroupSnippets(query: SocialGroupFilterQuery, cachingOptions: CachingOptions?): PageableRequest<OoiSnippet>

    /**
     * The content the query finds; its pager carries the filters the server suggests.
     */
    fun findOoiSnippets(query: FilterQueryX, cachingOptions: CachingOptions?): PageableRequest<OoiSnippet>
}
