package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.filter.FilterSuggestion
import com.zendelix.sdk.objects.ooi.Label

/**
 * A query over the objects of one repository on the device: how many at most (newest first),
 * which ids to leave out, the item they belong to (for comments, conditions and tasks), the labels
 * they must or must not have, their states towards the server, and a filter query (text,
 * categories) as a search would send it. Without sync states, deleted objects are left out.
 */
abstract class RepositoryQuery protected constructor(builder: Builder<*, *>) {

    @JvmField
    val mFilterQuery: FilterQueryX = builder.filterQuery.build()

    val count: Int = builder.count

    val excludeIds: Set<String> = builder.excludeIds.toSet()

    val parentId: String? = builder.parentId

    val havingLabels: Set<Label> = builder.havingLabels.toSet()

    val notHavingLabels: Set<Label> = builder.notHavingLabels.toSet()

    /**
     * The states objects must be in; null for all but deleted ones.
     */
    val syncStates: Set<SyncObject.State>? = builder.syncStates?.toSet()

    /**
     * The repository this query is about.
     */
    abstract fun getType(): Repository.Type

    abstract fun newBuilder(): Builder<*, *>

    abstract class Builder<B : Builder<B, Q>, Q : RepositoryQuery> {

        internal var filterQuery: FilterQueryX.Builder = FilterQueryX.builder()
        internal var count: Int = -1
        internal val excludeIds = linkedSetOf<String>()
        internal var parentId: String? = null
        internal val havingLabels = linkedSetOf<Label>()
        internal val notHavingLabels = linkedSetOf<Label>()
        internal var syncStates: MutableSet<SyncObject.State>? = null

        protected constructor()

        protected constructor(query: RepositoryQuery) {
            filterQuery = query.mFilterQuery.newBuilder()
            count = query.count
            excludeIds += query.excludeIds
            parentId = query.parentId
            havingLabels += query.havingLabels
            notHavingLabels += query.notHavingLabels
            syncStates = query.syncStates?.toMutableSet()
        }

        protected abstract fun self(): B

        abstract fun build(): Q

        fun count(count: Int): B = self().also { this.count = count }

        fun excludeIds(vararg ids: String): B = self().also { excludeIds += ids }

        fun excludeIds(ids: Collection<String>): B = self().also { excludeIds += ids }

        fun parentId(parentId: String?): B = self().also { this.parentId = parentId }

        fun havingLabel(label: Label): B = self().also { havingLabels += label }

        fun notHavingLabel(label: Label): B = self().also { notHavingLabels += label }

        fun syncStates(vararg states: SyncObject.State): B = syncStates(states.toList())

        fun syncStates(states: Collection<SyncObject.State>): B = self().also { syncStates = states.toMutableSet() }

        fun filterQuery(filterQuery: FilterQueryX): B = self().also { this.filterQuery = filterQuery.newBuilder() }

        /**
         * Applies a filter suggestion to the query's filter query.
         */
        fun apply(suggestion: FilterSuggestion): B = self().also { filterQuery.apply(suggestion) }
    }
}
