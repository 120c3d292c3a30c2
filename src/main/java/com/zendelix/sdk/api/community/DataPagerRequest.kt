package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest

/**
 * Objects that the server answers block by block, each block with the count of all: [blockLoader]
 * asks for a block (count, start index). As a plain request it answers the first [count] objects;
 * its pager goes on block by block until all were read.
 */
@Suppress("FunctionName")
internal fun <T> DataPagerRequest(
    count: Int,
    blockLoader: (Int, Int) -> BaseRequest<ContentsIdDataListAnswer<T>?>
): PageableRequest<T> = RequestFactory.createBlockPagerRequest(count, blockLoader, { it.data.size }, { it.count }) {
    ResultRequest(it.data)
}
