/*
 * Fixes the repository of the shared query options to TASKS; parentId narrows the tasks to one
 * item.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's tasks on the device.
 */
class TasksRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.TASKS

    /**
     * Presets a builder with this query's options; calling syncStates on it replaces the copied
     * states rather than adding to them.
     */
    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, TasksRepositoryQuery> {

        internal constructor()

        internal constructor(query: TasksRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): TasksRepositoryQuery = TasksRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
