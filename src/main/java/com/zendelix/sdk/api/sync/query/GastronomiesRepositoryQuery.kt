/*
 * Binds the shared query options to the GASTRONOMIES repository; outside this module builder() and
 * newBuilder() are the ways to get a builder.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's places to eat on the device.
 */
class GastronomiesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.GASTRONOMIES

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, GastronomiesRepositoryQuery> {

        internal constructor()

        internal constructor(query: GastronomiesRepositoryQuery) : super(query)

        override fun self(): Builder = this

        // The new query copies the builder's sets, so later builder changes do not reach it.
        override fun build(): GastronomiesRepositoryQuery = GastronomiesRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
