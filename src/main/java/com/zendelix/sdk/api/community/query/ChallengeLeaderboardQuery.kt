/*
 * Holds the parameters of a paged leaderboard request for one challenge: the start index, the
 * number of entries, and whether the user's own position is shown. These values live in the
 * GetQuery parameter map under the raw names from ParameterName. The challenge id is kept as a
 * separate field instead. Paging calls newBlockQuery, which goes through newBuilder, and the copy
 * constructor used there carries the challenge id over explicitly.
 */
package com.zendelix.sdk.api.community.query

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery

public class ChallengeLeaderboardQuery private constructor(builder: Builder) :
    GetQuery(builder), IdBlockQuery<ChallengeLeaderboardQuery> {

    public val challengeId: String

    init {
        // Building without a challenge id fails with IllegalArgumentException.
        this.challengeId = requireNotNull(builder.challengeId) { "id must not be null" }
    }

    override val count: Int
        get() = getIntValue(ParameterName.COUNT.mRawValue)

    /**
     * Sets count and startIndex on a builder made from this query. For example, (20, 40) asks for
     * a page of 20 entries starting at index 40.
     */
    override fun newBlockQuery(count: Int, startIndex: Int): ChallengeLeaderboardQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.mRawValue)

    public fun showUsersPosition(): Boolean {
        return getBoolean(ParameterName.SHOW_USERS_POSITION.mRawValue)
    }

    override fun newBuilder(): Builder {
        return Builder(this)
    }

    public class Builder : GetQueryBuilder<Builder, ChallengeLeaderboardQuery> {

        internal constructor()

        internal constructor(query: ChallengeLeaderboardQuery) : super(query) {
            // The challenge id is not stored in the parameter map, so the copy constructor must
            // carry it over itself.
            this.challengeId = query.challengeId
        }

        internal var challengeId: String? = null

        override fun self(): Builder {
            return this
        }

        public fun challengeId(challengeId: String): Builder {
            this.challengeId = challengeId
            return this
        }

        public fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.mRawValue, startIndex)
        }

        public fun count(count: Int): Builder {
            return set(ParameterName.COUNT.mRawValue, count)
        }

        public fun showUsersPosition(showUsersPosition: Boolean): Builder {
            return set(ParameterName.SHOW_USERS_POSITION.mRawValue, showUsersPosition)
        }

        public override fun build(): ChallengeLeaderboardQuery {
            return ChallengeLeaderboardQuery(this)
        }
    }

    public enum class ParameterName(public val mRawValue: String) {

        SHOW_USERS_POSITION("showUsersPosition"),
        START_INDEX("startIndex"),
        COUNT("count")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }
}
