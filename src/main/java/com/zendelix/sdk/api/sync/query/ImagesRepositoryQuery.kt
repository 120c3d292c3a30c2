/*
 * Fixes the repository of the shared query options to IMAGES; every option setter comes from
 * RepositoryQuery.Builder.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's images on the device.
 */
class ImagesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.IMAGES

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, ImagesRepositoryQuery> {

        internal constructor()

        // Copies the query's settings, including its filter query through that query's own
        // newBuilder().
        internal constructor(query: ImagesRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): ImagesRepositoryQuery = ImagesRepositoryQuery(this)
    }

    companion object {

        /**
         * Each call returns a fresh builder with default settings.
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
