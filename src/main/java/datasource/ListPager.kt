package datasource

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.chain
import com.zendelix.sdk.transform

/**
 * Pages through a list that one request answers whole (content on the device): the first page
 * waits for the request, later pages are cut from its answer. [maxItems] caps the list (-1 for no
 * cap).
 */
class ListPager<T>(
    private val request: BaseRequest<List<T>>,
    private val pageSize: Int,
    private val maxItems: Int = -1
) : Pager<T>() {

    private var items: List<T>? = null
    private var index = 0

    override fun nextPage(): BaseRequest<List<T>> {
        val loaded = items
        return if (loaded == null) {
            request.transform { all ->
                (if (maxItems >= 0) all.take(maxItems) else all).also { items = it }.let { nextSlice(it) }
            }
        } else {
            ResultRequest(nextSlice(loaded))
        }
    }

    private fun nextSlice(all: List<T>): List<T> {
        val size = if (pageSize > 0) pageSize else all.size
        val slice = all.subList(minOf(index, all.size), minOf(index + size, all.size)).toList()
        index += slice.size
        finished = index >= all.size
        return slice
    }
}

/**
 * The snippets of these ids in their order: objects on the device come from their repository, the
 * others from the server; ids found nowhere are left out.
 */
internal fun loadSnippets(oa: OAX, ids: List<String>): BaseRequest<List<OoiSnippet>> = oa.util().block { snippetsOf(oa, ids) }

private fun snippetsOf(oa: OAX, ids: List<String>): List<OoiSnippet> {
    val manager = RepositoryManager.instance(oa.context)
    val local = ids.associateWith { id ->
        contentTypes.firstNotNullOfOrNull { type -> manager.getRepositoryByType(type)?.load(id)?.sync() as? OoiSnippet }
    }
    val remoteIds = ids.filter { local[it] == null }
    val remote = if (remoteIds.isEmpty()) emptyList() else oa.contents().loadOoiSnippets(remoteIds).sync().orEmpty()
    return ids.mapNotNull { id -> local[id] ?: remote.firstOrNull { it.id == id } }
}

private val contentTypes = listOf(
    Repository.Type.TOURS, Repository.Type.TRACKS, Repository.Type.POIS, Repository.Type.GASTRONOMIES,
    Repository.Type.FACILITIES, Repository.Type.BASKETS, Repository.Type.CONDITIONS, Repository.Type.COMMENTS,
    Repository.Type.IMAGES, Repository.Type.SOCIAL_GROUPS, Repository.Type.TEAM_ACTIVITIES, Repository.Type.CHALLENGES
)

/**
 * The snippets of the items of the list of that id on the device.
 */
internal fun basketSnippets(oa: OAX, basketId: String): BaseRequest<List<OoiSnippet>> = oa.util().block {
    val basket = RepositoryManager.instance(oa.context).baskets.load(basketId)?.sync()
    snippetsOf(oa, basket?.contents?.mapNotNull { it.id }.orEmpty())
}

/**
 * The avalanche reports of all the project's regions, as snippets.
 */
internal fun avalancheReportSnippets(oa: OAX, cachingOptions: CachingOptions?): BaseRequest<List<OoiSnippet>> =
    // The reports' short forms, which the router opens.
    oa.contents().loadAvalancheReports(emptyList(), cachingOptions).chain { reports -> oa.contents().loadOoiSnippets(reports.mapNotNull { it.id }, cachingOptions) }
