/*
 * A filter query that can be split into blocks of ids: newBlockQuery copies every parameter
 * through a new builder and replaces only count and startIndex, so a query with one category,
 * asked for count 20 at startIndex 40, keeps that category.
 */
package com.zendelix.sdk.api.filter

import com.zendelix.sdk.paging.IdBlockQuery

/**
 * The filter query the app's search screens build, stored and restored as a query string.
 */
public class FilterQueryX private constructor(builder: Builder) : FilterQuery(builder), IdBlockQuery<FilterQueryX> {

    override fun newBlockQuery(count: Int, startIndex: Int): FilterQueryX =
        newBuilder().count(count).startIndex(startIndex).build()

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : FilterQuery.Builder<Builder, FilterQueryX> {

        internal constructor()

        internal constructor(query: FilterQueryX) : super(query)

        public override fun self(): Builder = this

        public override fun build(): FilterQueryX = FilterQueryX(this)
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
