/*
 * Binds the shared query options to STARRED_BASKETS, a type separate from BASKETS with its own
 * query class.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's starred lists on the device.
 */
class StarredBasketsRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.STARRED_BASKETS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, StarredBasketsRepositoryQuery> {

        // Internal, so code outside this module starts from builder() or newBuilder().
        internal constructor()

        internal constructor(query: StarredBasketsRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): StarredBasketsRepositoryQuery = StarredBasketsRepositoryQuery(this)
    }

    companion object {

        /**
         * Returns a new builder on each call.
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
