/*
 * Gives the shared query options the FACILITIES repository and nothing more; all filtering
 * settings live in RepositoryQuery.
 */
package com.zendelix.sdk.api.sync.query

import com.zendelix.sdk.api.sync.Repository

/**
 * A query over the user's facilities on the device.
 */
class FacilitiesRepositoryQuery private constructor(builder: Builder) : RepositoryQuery(builder) {

    override fun getType(): Repository.Type = Repository.Type.FACILITIES

    override fun newBuilder(): Builder = Builder(this)

    class Builder : RepositoryQuery.Builder<Builder, FacilitiesRepositoryQuery> {

        internal constructor()

        internal constructor(query: FacilitiesRepositoryQuery) : super(query)

        override fun self(): Builder = this

        override fun build(): FacilitiesRepositoryQuery = FacilitiesRepositoryQuery(this)
    }

    companion object {

        /**
         * Starts from the defaults: count -1, no excluded ids, labels or parent, and sync states
         * null, which leaves deleted objects out.
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
