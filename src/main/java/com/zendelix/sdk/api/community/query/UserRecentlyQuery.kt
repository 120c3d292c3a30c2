/*
 * Holds the parameters of a paged request for a user's recent content, optionally narrowed to one
 * content type. Type, count and start index are all stored in the GetQuery parameter map. The type
 * is written as the OoiType raw value and parsed back by getType. newBlockQuery derives the next
 * page from newBuilder, changing only count and start index.
 */
package com.zendelix.sdk.api.community.query

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * Query for recently user-content retrieval.
 */
public class UserRecentlyQuery private constructor(builder: Builder) : GetQuery(builder),
    IdBlockQuery<UserRecentlyQuery> {

    /**
     * For example, a count of 25 and a start index of 50 yield a query asking for 25 entries from
     * index 50.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): UserRecentlyQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * The number of entries that the search result should return.
     */
    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    /**
     * This parameter helps to implement the result in chunks.
     */
    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    /**
     * The content type to query.
     */
    public fun getType(): OoiType? {
        // Converts the stored raw string back into an OoiType. The result for an unset or
        // unrecognised value depends on OoiType.from.
        return OoiType.from(getStringValue(ParameterName.TYPE.rawValue))
    }

    public class Builder : GetQueryBuilder<Builder, UserRecentlyQuery> {

        internal constructor()

        internal constructor(query: UserRecentlyQuery) : super(query)

        public override fun self(): Builder {
            return this
        }

        /**
         * The content type to query.
         */
        public fun type(type: OoiType?): Builder {
            // A null type passes null to set instead of a raw value.
            return set(ParameterName.TYPE.rawValue, type?.mRawValue)
        }

        public fun count(count: Int): Builder {
            return set(ParameterName.COUNT.rawValue, count)
        }

        public fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }

        public override fun build(): UserRecentlyQuery {
            return UserRecentlyQuery(this)
        }
    }

    public enum class ParameterName(public val rawValue: String) {

        TYPE("type"),
        COUNT("count"),
        START_INDEX("startIndex")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
