/*
 * Query for the tours of a user or an organization; the fresh builder sets the type to TOUR, and
 * newBlockQuery copies the query with a new count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the tours of a user or an organization.
 */
public class ToursContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    /**
     * Example: count 50 with startIndex 100 asks for the third block of 50 tours of the same
     * owner.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): ToursContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, ToursContentQuery> {

        internal constructor() : super(OoiType.TOUR)

        internal constructor(query: ToursContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): ToursContentQuery {
            return ToursContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
