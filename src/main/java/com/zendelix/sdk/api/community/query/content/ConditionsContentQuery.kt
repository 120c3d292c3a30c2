/*
 * Query for condition reports owned by a user or an organization; the fresh builder sets the type
 * to CONDITION, and newBlockQuery builds a copy whose count and startIndex are replaced.
 */
package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the condition reports of a user or an organization.
 */
public class ConditionsContentQuery private constructor(builder: Builder) : ContentQuery(builder) {

    /**
     * Example: count 10 with startIndex 30 asks for the fourth block of 10 condition reports.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): ConditionsContentQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : ContentQuery.Builder<Builder, ConditionsContentQuery> {

        internal constructor() : super(OoiType.CONDITION)

        internal constructor(query: ConditionsContentQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public override fun build(): ConditionsContentQuery {
            return ConditionsContentQuery(this)
        }
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
