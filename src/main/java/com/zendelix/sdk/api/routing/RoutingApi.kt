/*
 * Requests a routing tree with a GET to the type's path and hands the JSON to readTree. readTree
 * maps the JSON to a CategoryTree and then rebuilds it node by node through withType. The type the
 * tree was asked for fills any gap in ooiType.
 */
package com.zendelix.sdk.api.routing

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Routing activity trees from `routing/tree/<type>`; each node without a kind of its own is marked
 * with the kind the tree was asked for.
 */
internal class RoutingApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), RoutingModule {

    override fun loadTree(type: OoiType) = loadTree(type, null)

    override fun loadTree(type: OoiType, cachingOptions: CachingOptions?): BaseRequest<CategoryTree> {
        val uriBuilder = getBaseUriBuilder().appendPath("routing").appendPath("tree").appendPath(type.mRawValue)
        // The requested type is captured here so readTree can fill nodes that lack one.
        return createJsonRequest(createHttpGet(uriBuilder), cachingOptions) { node -> readTree(node, type) }
    }

    internal companion object {

        fun readTree(node: com.fasterxml.jackson.databind.JsonNode, type: OoiType): CategoryTree =
            ObjectMappers.sharedMapper.treeToValue(node, CategoryTree::class.java).withType(type)

        /**
         * Recurses through categories, passing each child this node's own ooiType when set, else
         * the inherited one. Example: a root without a type asked for as X with a child typed Y:
         * the root becomes X, the child stays Y, and the child's untyped children become Y. Only
         * id, title, ooiType and categories are copied into the rebuilt node.
         */
        private fun CategoryTree.withType(type: OoiType): CategoryTree = CategoryTree.builder()
            .id(id)
            .title(title)
            .ooiType(ooiType ?: type)
            .categories(categories.map { it.withType(ooiType ?: type) })
            .build()
    }
}
