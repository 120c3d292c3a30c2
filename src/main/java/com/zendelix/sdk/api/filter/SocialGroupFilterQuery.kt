/*
 * A filter query over groups that can be paged in blocks of ids; each block query is a copy made
 * through newBuilder with only count and startIndex replaced. Outside this module, builders come
 * only from builder() or newBuilder(), since both Builder constructors are internal.
 */
package com.zendelix.sdk.api.filter

import com.zendelix.sdk.paging.IdBlockQuery

/**
 * A filter query over groups.
 */
public class SocialGroupFilterQuery private constructor(builder: Builder) : FilterQuery(builder),
    IdBlockQuery<SocialGroupFilterQuery> {

    override fun newBlockQuery(count: Int, startIndex: Int): SocialGroupFilterQuery =
        newBuilder().count(count).startIndex(startIndex).build()

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : FilterQuery.Builder<Builder, SocialGroupFilterQuery> {

        internal constructor()

        internal constructor(query: SocialGroupFilterQuery) : super(query)

        public override fun self(): Builder = this

        public override fun build(): SocialGroupFilterQuery = SocialGroupFilterQuery(this)
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
