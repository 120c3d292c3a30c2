/*
 * Binds the shared query options to TEAM_ACTIVITIES; builder() gives the defaults and newBuilder()
 * a copy of this query's options.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's team activities on the device.
 */
class TeamActivitiesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.TEAM_ACTIVITIES

    /**
     * On the copy, the label and excluded-id setters add to the copied sets, while count and
     * parentId overwrite the copied values.
     */
    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, TeamActivitiesRepositoryQuery> {

        internal constructor()

        internal constructor(query: TeamActivitiesRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): TeamActivitiesRepositoryQuery = TeamActivitiesRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
