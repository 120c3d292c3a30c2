/*
 * Binds the shared query options to SOCIAL_FOLLOWING; setters on the builder return the builder,
 * so a query can be built in one chain ending in build().
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's users the user follows on the device.
 */
class SocialFollowingRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.SOCIAL_FOLLOWING

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, SocialFollowingRepositoryQuery> {

        internal constructor()

        internal constructor(query: SocialFollowingRepositoryQuery) : super(query)

        override fun self(): Builder = this

        // Each call makes a new query, so one builder can build several.
        override fun build(): SocialFollowingRepositoryQuery = SocialFollowingRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
