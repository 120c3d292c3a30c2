/*
 * Queries the tours repository. Instances come only from the nested Builder: builder() gives an
 * empty one, newBuilder() one filled from an existing query, and build() hands the builder to
 * RepositoryQuery.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's tours on the device.
 */
class ToursRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    /**
     * Ties this query to the TOURS repository, whatever the builder holds.
     */
    override fun getType(): Repository.Type = Repository.Type.TOURS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, ToursRepositoryQuery> {

        internal constructor()

        internal constructor(query: ToursRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): ToursRepositoryQuery = ToursRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
