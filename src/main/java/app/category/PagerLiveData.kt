package app.category

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.Pager
import logging.AppLogger
import overlayfilter.PagedResult
import kotlin.math.max

abstract class PagerLiveData<T>
(application: Application, val pageSize: Int, val shufflePageData: Boolean, val forceRefreshOnInitialLoad: Boolean, intentFilters: Array<IntentFilter>)
    : BroadcastLiveData<PagedResult<T>>(application, intentFilters,) where T: Identifiable {

    enum class Action{
        DELETE,
        RESTORE
    }

    /**
     * The pager currently being paged through.
     */
    var currentPager : Pager<T>? = null

    /**
     * The index of the page currently being loaded.
     */
    var pageIndex : Int = 0

    /**
     * A reference to a pending new element request. Used so that we can cancel the request if necessary.
     */
    var pendingRequest : BaseRequest<List<T>>? = null

    /**
     * Updated at each pager load so each time it reflects the list of all elements loaded so far.
     */
    var allElements : MutableList<T> = mutableListOf()

    /**
     * Handles the given [Action].
     */
    abstract fun handleAction(action: Action)

    open fun delete() {
        handleAction(Action.DELETE)
    }

    /**
     * Replace the old items with the new list of items.
     * Only the last elements, as many as the page size, are posted as the current page.
     */
    fun setAllData(newData: List<T>)
    {
        var lastPage : List<T>? = null
        value?.let {
            // With 50 items and page size 20, the last page is items 30..49. Nothing is posted
            // while no value exists.
            lastPage = (if (newData.size > pageSize) newData.subList(max(newData.size - pageSize, 0), newData.size) else newData).toMutableList()
            postData(PagedResult(it.pager, newData, lastPage))
        }
    }


    open fun postData(newData: PagedResult<T>?) {
        if (value == null) return
        newData?.let {
            // allElements is replaced as well, so the next loaded page appends to the posted list.
            allElements = it.items.toMutableList()
            super.updateValue(it)
        }
    }



    fun queryNextPage()
    {
        AppLogger.debug("PagerLiveData", "pagerLiveData queryNextPage() pager is null?" + (currentPager == null))
        // While a page is on its way the pager would ask for the same page again.
        if (pendingRequest != null) return
        // Without a pager, paging starts over from the first page.
        currentPager?.let { loadPage(it) } ?: loadInitial()
    }


    fun initPager(forceRefresh: Boolean = false, recoverPreviousPages: Boolean = false) {
        AppLogger.debug("PagerLiveData", "pagerLiveData initPager()")
        // Cancels any pending page request and clears the elements. The old value stays posted
        // until the first new page arrives.
        resetPager(null)
        fetchPage(oa, pageSize, forceRefresh) { pager ->
            if (pager != null) {
                pager.contextData["force_refresh"] = forceRefresh
                if (recoverPreviousPages) {
                    // remember how many elements were loaded before, so paging can go on up to that count
                    pager.contextData["previous_pager_all_elements_cout"] = value?.items?.size ?: -1
                }
                resetPager(pager)
                loadPage(pager)
            }
        }
    }

    fun resetPager(newPager: Pager<T>?)
    {
        currentPager = newPager
        pageIndex = 0
        pendingRequest?.cancel()
        pendingRequest = null
        allElements = mutableListOf()
    }

    abstract fun fetchPage(oa: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<T>?) -> Unit)

    /**
     * Asks for the pager's next page; false when it has none left.
     */
    private fun loadPage(pager: Pager<T>): Boolean
    {
        AppLogger.debug("PagerLiveData", "loading page $pageIndex")
        val request = pager.next()
        pendingRequest = request
        AppLogger.debug("PagerLiveData", "current request null $pendingRequest , ${pendingRequest == null}")
        request?.async { nextList -> onPageLoaded(pager, nextList) }
        return request != null
    }

    private fun onPageLoaded(pager: Pager<T>, items : List<T>?)
    {
        // A page of a pager that a newer load replaced is dropped, so its items don't join the new ones.
        if (pager !== currentPager) return
        pendingRequest = null
        // Shuffles only within the page, never across pages.
        val pageData = if (shufflePageData) items?.shuffled() else items
        pageData?.let {
            allElements.addAll(it)
            AppLogger.debug("PagerLiveData", "added ${pageData.size} elements for page $pageIndex")
            AppLogger.debug("PagerLiveData", "all elements have size " + allElements.size + " at page $pageIndex")
            pageIndex++
            val previousPageCount = pager.contextData["previous_pager_all_elements_cout"]
            val previousPageCountInt = if (previousPageCount is Int) previousPageCount else -1
            // Recovery after a broadcast: with 45 items shown before and page size 20, pages load
            // back to back until at least 45 are held (60 after three pages). Only then is a value
            // set, so the list does not shrink on the way. A count of -1 or 0 skips this; a list
            // that shrank (an entry deleted) is set once its pager has no page left.
            if (previousPageCountInt > 0 && previousPageCountInt > allElements.size) {
                // fewer elements than before were loaded, so the next page is loaded right away
                AppLogger.debug("PagerLiveData", "Trying to recover to $previousPageCountInt elements, current size is ${allElements.size}")
                if (loadPage(pager)) return
            }
        }
        // Also runs when items is null: the elements are re-posted unchanged with a null page, and
        // pageIndex does not advance.
        setValue(PagedResult(pager, allElements, pageData))
    }

    override fun loadInitial() {
        // A forced refresh applies only to the very first load, and only when
        // forceRefreshOnInitialLoad is set.
        initPager(value == null && forceRefreshOnInitialLoad)
    }

    override fun onActive() {
        super.onActive()
        // A list shown again (observed again) missed the broadcasts sent while its receiver was
        // off, so it is loaded again.
        if (value != null) onBroadcast(Intent())
    }

    override fun onBroadcast(intent: Intent) {
        initPager(forceRefresh = false, recoverPreviousPages = true)
    }

    override fun onRefresh() {
        initPager(true)
    }
}
