package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * Objects that the server answers block by block, each block with the count of all: [blockLoader]
 * asks for a block (count, start index). As a plain request it answers the first [count] objects;
 * its pager goes on block by block until all were read.
 */
internal class DataPagerRequest<T>(
    count: Int,
    private val blockLoader: (Int, Int) -> BaseRequest<ContentsIdDataListAnswer<T>?>
) : PageableRequest<T> {

    private val request: BaseRequest<List<T>> =
        blockLoader(if (count > 0) count else RequestFactory.DEFAULT_BLOCK_SIZE, 0).transform { it?.data }

    override fun async(listener: ResultListener<List<T>>?) = request.async(listener)

    override fun sync(): List<T>? = request.sync()

    override fun cancel() = request.cancel()

    override val coroutine: CoroutineAccess<List<T>?>
        get() = request.coroutine

    override fun pager(pageSize: Int): Pager<T> = object : Pager<T>() {

        private var startIndex = 0

        // A failed block leaves the position as it was, so asking again repeats it.
        override fun nextPage(): BaseRequest<List<T>> = blockLoader(pageSize, startIndex).transform { answer ->
            answer?.also {
                startIndex += it.data.size
                finished = it.data.size < pageSize || startIndex >= it.count
            }?.data
        }
    }
}
