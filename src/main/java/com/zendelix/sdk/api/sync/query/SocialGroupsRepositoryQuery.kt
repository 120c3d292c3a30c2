/*
 * Fixes the repository of the shared query options to SOCIAL_GROUPS, with no further options or
 * checks.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's groups on the device.
 */
class SocialGroupsRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    /**
     * The same value for every instance.
     */
    override fun getType(): Repository.Type = Repository.Type.SOCIAL_GROUPS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, SocialGroupsRepositoryQuery> {

        internal constructor()

        internal constructor(query: SocialGroupsRepositoryQuery) : super(query)

        override fun self(): Builder = this

        // No options are checked here, so a count or a label set is passed on exactly as given.
        override fun build(): SocialGroupsRepositoryQuery = SocialGroupsRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
