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
    ): PageableRequest<T> = ChainedPagerRequest(if (count > 0) count else DEFAULT_BLOCK_SIZE, loader, idLoader)

    private class ChainedPagerRequest<T>(
        count: Int,
        private val loader: (List<String>) -> BaseRequest<List<T>>,
        private val idLoader: (Int, Int) -> BaseRequest<IdListResponse>
    ) : PageableRequest<T> {

        private val request: BaseRequest<List<T>> = idLoader(count, 0).chainOptional { answer ->
            answer?.let { loader(it.ids) } ?: ResultRequest(null)
        }

        override fun async(listener: ResultListener<List<T>>?) = request.async(listener)

        override fun sync(): List<T>? = request.sync()

        override fun cancel() = request.cancel()

        override val coroutine: CoroutineAccess<List<T>?>
            get() = request.coroutine

        override fun pager(pageSize: Int): Pager<T> = object : Pager<T>() {

            private var startIndex = 0

            private var suggestions: List<FilterSuggestion>? = null

            override val filterSuggestions: List<FilterSuggestion>?
                get() = suggestions

            override fun nextPage(): BaseRequest<List<T>> = idLoader(pageSize, startIndex).chainOptional { answer ->
                if (answer == null) {
                    ResultRequest(null)
                } else {
                    (answer as? IdListAnswer)?.filterSuggestions?.let { suggestions = it }
                    startIndex += answer.ids.size
                    finished = answer.ids.size < pageSize || startIndex >= answer.count
                    loader(answer.ids)
                }
            }
        }
    }
}
