package com.zendelix.sdk.paging

/**
 * A query that can ask for one block of its answer by index.
 */
interface IdBlockQuery<T> {

    val count: Int

    fun newBlockQuery(count: Int, startIndex: Int): T
}
