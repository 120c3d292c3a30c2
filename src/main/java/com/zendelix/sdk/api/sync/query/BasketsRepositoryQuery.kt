/*
 * Binds the shared query options of RepositoryQuery to the BASKETS repository; builder() starts
 * from the defaults and newBuilder() from this query's settings.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's lists on the device.
 */
class BasketsRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.BASKETS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, BasketsRepositoryQuery> {

        internal constructor()

        internal constructor(query: BasketsRepositoryQuery) : super(query)

        override fun self(): Builder = this

        // The constructor is private, so a basket query can only come from a builder.
        override fun build(): BasketsRepositoryQuery = BasketsRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
