/*
 * Describes a social feed request that can be paged in two ways: by start index, or by the id of
 * the last entry seen. Both newBlockQuery overloads start from newBuilder and set count plus one
 * paging key. All values live in the GetQuery parameter map, and fresh builders also set the
 * version parameter to 2.
 */
package com.zendelix.sdk.api.community.query

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery
import com.zendelix.sdk.paging.IndexLessIdBlockQuery

public class SocialFeedQuery private constructor(builder: Builder) :
    GetQuery(builder),
    IndexLessIdBlockQuery<SocialFeedQuery>,
    IdBlockQuery<SocialFeedQuery> {

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * Sets only count and lastId on the builder from newBuilder; a startIndex held there is not
     * cleared.
     */
    override fun newBlockQuery(count: Int, lastId: String): SocialFeedQuery {
        return newBuilder().count(count).lastId(lastId).build()
    }

    /**
     * Sets only count and startIndex; a lastId held by the builder is not cleared.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): SocialFeedQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    /**
     * The number of entries that the feed should return.
     */
    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    /**
     * This parameter helps to implement the result in chunks.
     */
    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    /**
     * May be null, since the builder's lastId setter accepts null.
     */
    public fun getLastId(): String? {
        return getStringValue(ParameterName.LAST_ID.rawValue)
    }

    public class Builder : GetQueryBuilder<Builder, SocialFeedQuery> {

        internal constructor() {
            set(ParameterName.VERSION.rawValue, "2")
        }

        internal constructor(query: SocialFeedQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        public fun count(count: Int): Builder {
            return set(ParameterName.COUNT.rawValue, count)
        }

        public fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }

        public fun lastId(lastId: String?): Builder {
            return set(ParameterName.LAST_ID.rawValue, lastId)
        }

        public override fun build(): SocialFeedQuery {
            return SocialFeedQuery(this)
        }
    }

    public enum class ParameterName(public val rawValue: String) {

        VERSION("version"),
        COUNT("count"),
        START_INDEX("startIndex"),
        LAST_ID("lastId")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
