package com.zendelix.sdk.api

import com.zendelix.sdk.objects.Identifiable

/**
 * One block of the objects a query found, where it starts and how many there are in all. Its ids
 * are those of the objects that have one.
 */
class ContentsIdDataListAnswer<T>(
    val data: List<T>,
    override val count: Int,
    override val startIndex: Int
) : IdListResponse {

    override val ids: List<String>
        get() = data.mapNotNull { (it as? Identifiable)?.id }

    override val tokens: List<String>?
        get() = null
}
