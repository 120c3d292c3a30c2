/*
 * Builds a GET query that adds no parameters of its own. Instances come only from Builder.build,
 * and newBuilder turns an existing query back into a builder so it can be changed and built again.
 */
package com.zendelix.sdk.api.avalanchereport

import com.zendelix.sdk.api.GetQuery

/**
 * Query for the avalanche reports of the project's regions.
 */
public class AvalancheReportQuery private constructor(builder: Builder) : GetQuery(builder) {

    override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : GetQueryBuilder<Builder, AvalancheReportQuery> {

        /**
         * Internal, so code outside the module starts from builder() in the companion.
         */
        internal constructor()

        internal constructor(query: AvalancheReportQuery) : super(query)

        override fun self(): Builder {
            return this
        }

        public override fun build(): AvalancheReportQuery {
            return AvalancheReportQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
