package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The categories of a kind of content as a tree; a pruned tree leaves out categories that hold no
 * content.
 */
interface CategoryModule : BaseModule {

    fun loadTree(type: OoiType, pruned: Boolean): BaseRequest<CategoryTree>
}
