package com.zendelix.sdk.paging

/**
 * A query that can ask for the block after the last id already received.
 */
interface IndexLessIdBlockQuery<T> {

    val count: Int

    fun newBlockQuery(count: Int, lastId: String): T
}
