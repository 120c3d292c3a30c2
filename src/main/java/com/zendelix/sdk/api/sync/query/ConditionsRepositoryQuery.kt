/*
 * Fixes the repository of the shared query options to CONDITIONS; parentId can narrow the reports
 * to one item.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's condition reports on the device.
 */
class ConditionsRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.CONDITIONS

    /**
     * Starts a builder holding this query's settings, so one option can be changed and a new query
     * built.
     */
    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, ConditionsRepositoryQuery> {

        internal constructor()

        internal constructor(query: ConditionsRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): ConditionsRepositoryQuery = ConditionsRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
