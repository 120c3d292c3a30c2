/*
 * Fixes the repository of the shared query options to COMMENTS; the inherited parentId option
 * picks the item the comments belong to.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's comments on the device.
 */
class CommentsRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.COMMENTS

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, CommentsRepositoryQuery> {

        internal constructor()

        // Copies the given query's settings; later builder changes leave that query as it was.
        internal constructor(query: CommentsRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): CommentsRepositoryQuery = CommentsRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
