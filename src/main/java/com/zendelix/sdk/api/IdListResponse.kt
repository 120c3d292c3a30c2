package com.zendelix.sdk.api

/**
 * The ids a query found: one block of them, where it starts, and how many there are in all.
 */
interface IdListResponse {

    val ids: List<String>

    /**
     * A token for each id where the server gives one (for example a content's version).
     */
    val tokens: List<String>?

    val count: Int

    val startIndex: Int
}
