package com.zendelix.sdk.paging

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.filter.FilterSuggestion

/**
 * Reads a list page by page. [next] gives the request for the following page, or null once the
 * last page was asked for; the elements of the pages answered so far gather in [allElements].
 */
abstract class Pager<T> {

    /**
     * Whatever callers want to keep with this pager.
     */
    val contextData: MutableMap<String, Any?> = mutableMapOf()

    private val elements = mutableListOf<T>()

    val allElements: List<T>
        get() = elements

    /**
     * The filters the server suggests for the pages answered so far; null where the list comes
     * with none.
     */
    open val filterSuggestions: List<FilterSuggestion>?
        get() = null

    /**
     * How many elements the whole list has, as far as known: the server's count where the list
     * comes with one, else the elements read so far.
     */
    open val totalCount: Int
        get() = elements.size

    /**
     * Set by the subclass once the page it handed out last is the last one.
     */
    protected var finished = false

    fun next(): BaseRequest<List<T>>? = if (finished) null else nextPage()?.let { PageRequest(it) }

    /**
     * The request for the next page; the subclass keeps track of where it stands.
     */
    protected abstract fun nextPage(): BaseRequest<List<T>>?

    private inner class PageRequest(private val request: BaseRequest<List<T>>) : BaseRequest<List<T>> by request {

        override fun async(listener: ResultListener<List<T>>?) {
            request.async { page ->
                page?.let { elements += it }
                listener?.onResult(page)
            }
        }

        override fun sync(): List<T>? = request.sync()?.also { elements += it }
    }
}
