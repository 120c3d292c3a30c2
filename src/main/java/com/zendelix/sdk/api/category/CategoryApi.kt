/*
 * Loads the category tree for one OOI type with a GET to category/tree/<raw type value>, adding
 * the pruned flag as "true" or "false". RoutingApi.readTree then builds the CategoryTree from the
 * JSON node.
 */
package com.zendelix.sdk.api.category

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.routing.RoutingApi
import com.zendelix.sdk.modules.CategoryModule
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Category trees from `category/tree/<type>?pruned=...`.
 */
internal class CategoryApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CategoryModule {

    override fun loadTree(type: OoiType, pruned: Boolean): BaseRequest<CategoryTree> {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("category")
            .appendPath("tree")
            .appendPath(type.mRawValue)
            .appendQueryParameter("pruned", pruned.toString())
        // Null caching options are passed, so the caller cannot choose a caching policy for this
        // call.
        return createJsonRequest(createHttpGet(uriBuilder), null) { node -> RoutingApi.readTree(node, type) }
    }
}
