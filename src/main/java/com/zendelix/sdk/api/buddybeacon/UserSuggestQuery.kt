/*
 * Carries the search text as parameter q and an optional result count as parameter count, both for
 * the user-suggestion GET. The builder writes the parameters, and query reads q back.
 */
package com.zendelix.sdk.api.buddybeacon

import com.zendelix.sdk.api.GetQuery

/**
 * Query for users whose name holds a text, to share one's position with.
 */
public class UserSuggestQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * Read from the same "q" key that the builder's query() sets.
     */
    public val query: String? = getStringValue("q")

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, UserSuggestQuery> {

        internal constructor()

        internal constructor(query: UserSuggestQuery) : super(query)

        public override fun self(): Builder = this

        // Calling the setter again with the same key replaces the value held under q.
        public fun query(query: String): Builder = set("q", query)

        public fun count(count: Int): Builder = set("count", count)

        public override fun build(): UserSuggestQuery = UserSuggestQuery(this)
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
