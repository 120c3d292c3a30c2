/*
 * Fixes the repository of the shared query options to POIS; options such as count, labels or
 * excluded ids are set on the builder and copied into the query by build().
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's points of interest on the device.
 */
class PoisRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.POIS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, PoisRepositoryQuery> {

        internal constructor()

        internal constructor(query: PoisRepositoryQuery) : super(query)

        // Lets inherited setters such as havingLabel return this Builder type for chaining.
        override fun self(): Builder = this

        override fun build(): PoisRepositoryQuery = PoisRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
