package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The activities that routes can be planned and recorded for, as a tree of categories per kind
 * (tours, tracks).
 */
interface RoutingModule : BaseModule {

    fun loadTree(type: OoiType): BaseRequest<CategoryTree>

    fun loadTree(type: OoiType, cachingOptions: CachingOptions?): BaseRequest<CategoryTree>

    /**
     * Where a route's way comes from: the map data the router follows.
     */
    enum class RoutingSource(val rawValue: String) {
        OSM("osm"),
        OFFICIAL("official"),
        COMMUNITY("community")
    }
}
