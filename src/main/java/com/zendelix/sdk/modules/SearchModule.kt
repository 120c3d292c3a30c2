/*
 * Declares the search requests. suggest answers type-ahead suggestions for a SuggestQuery, and
 * findRegions answers the regions a RegionsQuery covers, each as a list through a BaseRequest.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.objects.search.Suggestion

/**
 * Type-ahead suggestions, and the regions of an area.
 */
interface SearchModule : BaseModule {

    fun suggest(query: SuggestQuery): BaseRequest<List<Suggestion>>

    fun findRegions(query: RegionsQuery): BaseRequest<List<GeoRegion>>
}
