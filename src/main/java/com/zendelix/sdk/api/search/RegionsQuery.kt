/*
 * A GET query whose one parameter is "bbox". The Builder keeps the BoundingBox object next to the
 * string parameter, so the query can expose it and newBuilder() can carry it back.
 */
package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox

/**
 * Query for the regions that an area of the map lies in, the one covering most of it first.
 */
public class RegionsQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * build() throws IllegalArgumentException when boundingBox(...) was never called, so every
     * RegionsQuery has a box.
     */
    public val boundingBox: BoundingBox = requireNotNull(builder.boundingBox) { "boundingBox must not be null" }

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, RegionsQuery> {

        internal var boundingBox: BoundingBox? = null

        internal constructor()

        internal constructor(query: RegionsQuery) : super(query) {
            boundingBox = query.boundingBox
        }

        public override fun self(): Builder = this

        public fun boundingBox(boundingBox: BoundingBox): Builder {
            this.boundingBox = boundingBox
            // The box is stored in the query's string form from asQueryValue(); set returns the
            // builder for chaining.
            return set("bbox", boundingBox.asQueryValue())
        }

        public override fun build(): RegionsQuery = RegionsQuery(this)
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
