/*
 * Query for an organization's authors, held as users: a new builder sets the type to USER, and
 * each block query is a copy with only count and startIndex changed.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the authors (users who publish for it) of an organization.
 */
public class AuthorsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    override fun newBlockQuery(count: Int, startIndex: Int): AuthorsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, AuthorsContentQuery> {

        /**
         * The owner is set afterwards with organizationId or userId, which both write the same
         * owner parameter.
         */
        internal constructor() : super(OoiType.USER)

        internal constructor(query: AuthorsContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): AuthorsContentQuery {
            return AuthorsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
