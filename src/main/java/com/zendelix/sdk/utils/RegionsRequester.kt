package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.search.GeoRegion

/**
 * Looks up the regions of the visible area as the map moves.
 */
class RegionsRequester(private val search: SearchModule) : ContinuousRequester<RegionsQuery, List<GeoRegion>>() {

    override fun createRequest(query: RegionsQuery): BaseRequest<List<GeoRegion>> = search.findRegions(query)

    override fun accepts(query: RegionsQuery): Boolean = query.boundingBox.isValid
}
