/*
 * Builds the query for one block of recommendations: count and startIndex are stored as query
 * parameters, while the kind is kept in its own field. A copy made by newBuilder carries the kind
 * over by hand, so newBlockQuery changes only count and startIndex and keeps the kind and every
 * other parameter.
 */
package com.zendelix.sdk.api.community.query

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * Query for the recommendations of one kind for the signed-in user. The kind is held on the
 * builder, not as a query parameter.
 */
public class UserRecommendationsQuery private constructor(builder: Builder) : GetQuery(builder),
    IdBlockQuery<UserRecommendationsQuery> {

    /**
     * Building without calling type() fails here with IllegalArgumentException, so every built
     * query has a kind.
     */
    public val type: Type = requireNotNull(builder.type) { "type must not be null" }

    /**
     * Example: count 20 with startIndex 40 asks for the third block of 20 of the same kind.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): UserRecommendationsQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
    }

    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    public class Builder : GetQueryBuilder<Builder, UserRecommendationsQuery> {

        internal var type: Type? = null

        internal constructor()

        // The kind is not a parameter, so it has to be copied here; without this line build() on a
        // copy would fail.
        internal constructor(query: UserRecommendationsQuery) : super(query) {
            this.type = query.type
        }

        public override fun self(): Builder {
            return this
        }

        public fun type(type: Type): Builder {
            this.type = type
            return this
        }

        public fun count(count: Int): Builder {
            return set(ParameterName.COUNT.rawValue, count)
        }

        public fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }

        public override fun build(): UserRecommendationsQuery {
            return UserRecommendationsQuery(this)
        }
    }

    /**
     * What is recommended: users to follow, groups to join or team activities.
     */
    public enum class Type(public val rawValue: String) {

        SOCIAL("social"),
        SOCIAL_GROUPS("socialGroups"),
        TEAM_ACTIVITIES("teamActivities")
    }

    public enum class ParameterName(public val rawValue: String) {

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
