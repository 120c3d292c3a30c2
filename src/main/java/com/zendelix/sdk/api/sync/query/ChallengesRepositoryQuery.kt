/*
 * Binds the shared query options to the CHALLENGES repository; a query is built from a Builder and
 * is copied back into one by newBuilder() for changes.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's challenges the user signed up for on the device.
 */
class ChallengesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.CHALLENGES

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, ChallengesRepositoryQuery> {

        internal constructor()

        internal constructor(query: ChallengesRepositoryQuery) : super(query)

        // Returning this lets the inherited setters chain with the concrete builder type.
        override fun self(): Builder = this

        override fun build(): ChallengesRepositoryQuery = ChallengesRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
