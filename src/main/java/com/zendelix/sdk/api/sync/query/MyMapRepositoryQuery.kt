/*
 * Binds the shared query options to the MY_MAP repository; newBuilder() returns a builder preset
 * with this query's options, which are copied in when build() runs.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's items on My Map on the device.
 */
class MyMapRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    /**
     * The same value for every instance, whatever options were set.
     */
    override fun getType(): Repository.Type = Repository.Type.MY_MAP

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, MyMapRepositoryQuery> {

        internal constructor()

        internal constructor(query: MyMapRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): MyMapRepositoryQuery = MyMapRepositoryQuery(this)
    }

    companion object {

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
