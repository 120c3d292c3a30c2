/*
 * Query for the huts of a user or an organization; the fresh builder sets the type to HUT, and
 * each block query is a copy with a new count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the huts of a user or an organization.
 */
public class HutsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): HutsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * Passes its own type as B, so the inherited setters return this Builder and chain into
     * build().
     */
    public class Builder : ContentQuery.Builder<Builder, HutsContentQuery> {

        internal constructor() : super(OoiType.HUT)

        internal constructor(query: HutsContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): HutsContentQuery {
            return HutsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
