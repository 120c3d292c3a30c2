/*
 * Query for the recorded tracks of a user or an organization; the fresh builder sets the type to
 * TRACK, and each block is asked for by a copy with new count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the recorded tracks of a user or an organization.
 */
public class TracksContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): TracksContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, TracksContentQuery> {

        /**
         * Only the builder() factory in this file reaches this constructor, so every new query
         * starts with the type TRACK.
         */
        internal constructor() : super(OoiType.TRACK)

        internal constructor(query: TracksContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): TracksContentQuery {
            return TracksContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
