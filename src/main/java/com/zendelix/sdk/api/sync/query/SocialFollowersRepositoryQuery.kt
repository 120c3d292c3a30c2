/*
 * Fixes the repository of the shared query options to SOCIAL_FOLLOWERS; queries are made with
 * builder() or from an existing query through newBuilder().
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's followers on the device.
 */
class SocialFollowersRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.SOCIAL_FOLLOWERS

    /**
     * Useful for varying one option of an existing query, for example adding excluded ids, without
     * touching the original.
     */
    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, SocialFollowersRepositoryQuery> {

        internal constructor()

        internal constructor(query: SocialFollowersRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): SocialFollowersRepositoryQuery = SocialFollowersRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
