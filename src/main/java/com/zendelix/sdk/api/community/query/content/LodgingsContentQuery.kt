/*
 * Query for the lodgings of a user or an organization; the fresh builder sets the type to LODGING,
 * and a copy with new count and startIndex serves each block.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the lodgings of a user or an organization.
 */
public class LodgingsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): LodgingsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, LodgingsContentQuery> {

        internal constructor() : super(OoiType.LODGING)

        internal constructor(query: LodgingsContentQuery) : super(query)

        /**
         * Returns this builder with its concrete type, so the setters of ContentQuery.Builder,
         * typed B, lead back here.
         */
        public override fun self(): Builder {
            return this
        }

        public override fun build(): LodgingsContentQuery {
            return LodgingsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
