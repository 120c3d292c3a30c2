package com.zendelix.sdk.api.map

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.BoundingBox

/**
 * Query for what the map shows within an area.
 */
public class MapQuery private constructor(builder: Builder) : GetQuery(builder) {

    public val boundingBox: BoundingBox? = builder.boundingBox

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, MapQuery> {

        internal var boundingBox: BoundingBox? = null

        internal constructor()

        internal constructor(query: MapQuery) : super(query) {
            boundingBox = query.boundingBox
        }

        public override fun self(): Builder = this

        /**
         * Null (as a box built from no points is) leaves the area open.
         */
        public fun boundingBox(boundingBox: BoundingBox?): Builder {
            this.boundingBox = boundingBox
            return set("bbox", boundingBox?.asQueryValue())
        }

        public override fun build(): MapQuery = MapQuery(this)
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
