/*
 * Binds the shared query options to the PURCHASES repository; the subclass adds no options of its
 * own.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's purchased items on the device.
 */
class PurchasesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.PURCHASES

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, PurchasesRepositoryQuery> {

        internal constructor()

        // Copies every option of the given query, with the sync states staying null when the query
        // had none.
        internal constructor(query: PurchasesRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): PurchasesRepositoryQuery = PurchasesRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
