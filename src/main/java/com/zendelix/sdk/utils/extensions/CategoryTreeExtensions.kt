package com.zendelix.sdk.utils.extensions

import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.utils.CollectionUtils

/**
 * Returns all [CategoryTree]s in the tree with an ID that is contained
 * in the given set of [ids].
 */
public fun CategoryTree.findCategories(ids: Collection<String>): List<CategoryTree> {
    val categories = mutableListOf<CategoryTree>()

    if (id in ids) {
        categories += this
    }

    for (category in this.categories) {
        // Each child's whole subtree is searched, so matches nested below another match are
        // returned too; every node is visited once, so none is added twice.
        categories += category.findCategories(ids)
    }

    return categories
}

/**
 * Returns the first [CategoryTree]s in the tree with an ID that equals
 * the given [id].
 */
public fun CategoryTree.findCategory(id: String): CategoryTree? {
    // Null if nothing matches. The root is checked before its children.
    return findCategories(CollectionUtils.wrap(id)).firstOrNull()
}
