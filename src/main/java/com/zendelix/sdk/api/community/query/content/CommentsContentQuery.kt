/*
 * Query for comments owned by a user or an organization; the fresh builder sets the type to
 * COMMENT, and paging builds copies that differ only in count and startIndex.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the comments of a user or an organization.
 */
public class CommentsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): CommentsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, CommentsContentQuery> {

        /**
         * Calling userId and then organizationId keeps only the last owner, since both set the
         * same parameter.
         */
        internal constructor() : super(OoiType.COMMENT)

        internal constructor(query: CommentsContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): CommentsContentQuery {
            return CommentsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
