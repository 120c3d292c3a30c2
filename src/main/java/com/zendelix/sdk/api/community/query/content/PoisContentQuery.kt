/*
 * Query for the points of interest of a user or an organization; the fresh builder sets the type
 * to POI, and paging builds copies with new count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the points of interest of a user or an organization.
 */
public class PoisContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): PoisContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, PoisContentQuery> {

        /**
         * The type is written once, when the builder is made; the copying constructor below starts
         * from the query given instead.
         */
        internal constructor() : super(OoiType.POI)

        internal constructor(query: PoisContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): PoisContentQuery {
            return PoisContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
