package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.objects.filter.FilterSuggestion
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * Builds requests out of other requests.
 */
object RequestFactory {

    /**
     * The number of ids asked for at once when a query names no count.
     */
    const val DEFAULT_BLOCK_SIZE = 10

    @JvmStatic
    fun <T> createResultRequest(result: T?): BaseRequest<T> = ResultRequest(result)

    /**
     * The first element of a list request's answer.
     */
    @JvmStatic
    fun <T> createSingleResultRequest(request: BaseRequest<List<T>>): BaseRequest<T> = request.transform { it.firstOrNull() }

    /**
     * A session token sent with a request.
     */
    @JvmStatic
    fun createHeaders(token: String?): Map<String, String> =
        if (token == null) emptyMap() else mapOf("Authorization" to "Bearer $token")

    /**
     * Objects found in two steps: [idLoader] finds a block of ids (count, start index), [loader]
     * loads the objects of those ids. As a plain request it answers the first [count] objects; its
     * pager goes on block by block until the ids run out.
     */
    @JvmStatic
    fun <T> createChainedPagerRequest(
        count: Int,
        loader: (List<String>) -> BaseRequest<List<T>>,
        idLoader: (Int, Int) -> BaseRequest<IdListResponse>
    ): PageableRequest<T> = createBlockPagerRequest(count, idLoader, { it.ids.size }, { it.count }, { (it as? IdListAnswer)?.filterSuggestions }) {
        loader(it.ids)
    }

    /**
     * A list read block by block: [blockLoader] asks for one block (count, start index), [read]
     * gives the request for the objects of a block's answer, and [size] and [total] tell how many
     * entries the block holds and how many there are in all; [suggestions] gives the filters the
     * server suggests with a block, which the pager keeps. As a plain request it answers the
     * first [count] objects; its pager goes on block by block until all were read. A failed block
     * leaves the position as it was, so asking again repeats it.
     */
    internal fun <T, A> createBlockPagerRequest(
        count: Int,
        blockLoader: (Int, Int) -> BaseRequest<A>,
        size: (A & Any) -> Int,
        total: (A & Any) -> Int,
        suggestions: (A & Any) -> List<FilterSuggestion>? = { null },
        read: (A & Any) -> BaseRequest<List<T>>
    ): PageableRequest<T> = BlockPagerRequest(if (count > 0) count else DEFAULT_BLOCK_SIZE, blockLoader, size, total, suggestions, read)

    private class BlockPagerRequest<T, A>(
        count: Int,
        private val blockLoader: (Int, Int) -> BaseRequest<A>,
        private val size: (A & Any) -> Int,
        private val total: (A & Any) -> Int,
        private val suggestions: (A & Any) -> List<FilterSuggestion>?,
        private val read: (A & Any) -> BaseRequest<List<T>>
    ) : PageableRequest<T> {

        private val request: BaseRequest<List<T>> = blockLoader(count, 0).chainOptional { answer ->
            answer?.let(read) ?: ResultRequest(null)
        }

        override fun async(listener: ResultListener<List<T>>?) = request.async(listener)

        override fun sync(): List<T>? = request.sync()

        override fun cancel() = request.cancel()

        override val coroutine: CoroutineAccess<List<T>?>
            get() = request.coroutine

        override fun pager(pageSize: Int): Pager<T> = object : Pager<T>() {

            private var startIndex = 0

            private var lastSuggestions: List<FilterSuggestion>? = null

            override val filterSuggestions: List<FilterSuggestion>?
                get() = lastSuggestions

            private var lastTotal = -1

            override val totalCount: Int
                get() = if (lastTotal >= 0) lastTotal else allElements.size

            override fun nextPage(): BaseRequest<List<T>> = blockLoader(pageSize, startIndex).chainOptional { answer ->
                if (answer == null) {
                    ResultRequest(null)
                } else {
                    suggestions(answer)?.let { lastSuggestions = it }
                    startIndex += size(answer)
                    lastTotal = total(answer)
                    finished = size(answer) < pageSize || startIndex >= total(answer)
                    read(answer)
                }
            }
        }
    }
}
