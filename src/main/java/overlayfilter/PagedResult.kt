package overlayfilter

import com.zendelix.sdk.paging.Pager

/**
 * What a paged list holds after a page arrived: the pager it pages through, all items loaded so
 * far, and the page loaded last (null when that page failed).
 */
class PagedResult<T>(
    val pager: Pager<T>,
    val items: List<T>,
    val lastPage: List<T>?
)
