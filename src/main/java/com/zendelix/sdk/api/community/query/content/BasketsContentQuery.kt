/*
 * Query for the baskets of a user or an organization: a fresh builder fixes the type to BASKET,
 * and newBlockQuery copies the query with a new count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the lists (baskets) of a user or an organization.
 */
public class BasketsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    /**
     * Example: count 25 with startIndex 0 asks for the first 25 baskets of the same owner.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): BasketsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, BasketsContentQuery> {

        internal constructor() : super(OoiType.BASKET)

        internal constructor(query: BasketsContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): BasketsContentQuery {
            return BasketsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
