/*
 * Queries the tracks repository. Instances come only from the nested Builder: builder() gives an
 * empty one, newBuilder() one filled from an existing query, and build() hands the builder to
 * RepositoryQuery.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's tracks on the device.
 */
class TracksRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    /**
     * Ties this query to the TRACKS repository, whatever the builder holds.
     */
    override fun getType(): Repository.Type = Repository.Type.TRACKS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, TracksRepositoryQuery> {

        internal constructor()

        internal constructor(query: TracksRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): TracksRepositoryQuery = TracksRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
