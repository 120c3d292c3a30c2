package datasource

import android.os.Parcel
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.MyMapRepository
import com.zendelix.sdk.api.sync.RelationRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The snippets a repository query finds on the device: content repositories answer the query
 * themselves (the lists as their snippets); for My Map and the relations (followed users, starred lists, buddies) the ids they
 * hold are looked up, newest first, without the excluded ones and up to the query's count.
 */
internal fun repositorySnippets(oa: OAX, query: RepositoryQuery): BaseRequest<List<OoiSnippet>> = oa.util().block {
    val manager = RepositoryManager.instance(oa.context)
    val ids = when (val repository = manager.getRepositoryByType(query.getType())) {
        is RelationRepository -> repository.ids().reversed()
        is MyMapRepository -> manager.baskets.load(BasketsRepository.BasketId.MY_MAP.localId)?.sync()?.contents?.mapNotNull { it.id }
        else -> null
    }
    if (query is BasketsRepositoryQuery) {
        manager.baskets.loadBasketSnippets(query).sync()
    } else if (ids == null) {
        manager.loadOois(query).sync()
    } else {
        val wanted = ids.filter { it !in query.excludeIds }
        loadSnippets(oa, if (query.count > 0) wanted.take(query.count) else wanted).sync()
    }
}

/**
 * Writes the query so that [readRepositoryQuery] builds it again: its class (which has a static
 * `builder()`) and what its builder takes.
 */
internal fun writeRepositoryQuery(dest: Parcel, query: RepositoryQuery) {
    dest.writeString(query.javaClass.name)
    dest.writeString(query.mFilterQuery.asQueryString())
    dest.writeInt(query.count)
    dest.writeStringList(query.excludeIds.toList())
    dest.writeString(query.parentId)
    dest.writeStringList(query.havingLabels.map { it.name })
    dest.writeStringList(query.notHavingLabels.map { it.name })
    dest.writeStringList(query.syncStates?.map { it.name })
}

internal fun readRepositoryQuery(source: Parcel): RepositoryQuery {
    val builder = Class.forName(source.readString()!!).getMethod("builder").invoke(null) as RepositoryQuery.Builder<*, *>
    builder.filterQuery(FilterQueryX.builder().fillFrom(source.readString()).build())
    builder.count(source.readInt())
    builder.excludeIds(source.createStringArrayList().orEmpty())
    builder.parentId(source.readString())
    source.createStringArrayList().orEmpty().forEach { builder.havingLabel(Label.valueOf(it)) }
    source.createStringArrayList().orEmpty().forEach { builder.notHavingLabel(Label.valueOf(it)) }
    source.createStringArrayList()?.let { states -> builder.syncStates(states.map { SyncObject.State.valueOf(it) }) }
    return builder.build()
}
