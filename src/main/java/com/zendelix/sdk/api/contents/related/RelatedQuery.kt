package com.zendelix.sdk.api.contents.related

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * Query for the content related to one item: its comments, reviews, questions, conditions, tasks,
 * community images, the challenges it counts for, or (for a user) their content, followers and
 * followed users. The item's id is held on the builder and goes into the path.
 */
public class RelatedQuery private constructor(builder: Builder) : GetQuery(builder), IdBlockQuery<RelatedQuery> {

    public val id: String = requireNotNull(builder.id) { "id must not be null" }

    public val type: Type = requireNotNull(builder.type) { "type must not be null" }

    override fun newBlockQuery(count: Int, startIndex: Int): RelatedQuery =
        newBuilder().count(count).startIndex(startIndex).build()

    public override fun newBuilder(): Builder = Builder(this)

    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    public class Builder : GetQueryBuilder<Builder, RelatedQuery> {

        internal var id: String? = null
        internal var type: Type? = null

        internal constructor()

        internal constructor(query: RelatedQuery) : super(query) {
            this.id = query.id
            this.type = query.type
        }

        public override fun self(): Builder = this

        public fun id(id: String): Builder {
            this.id = id
            return this
        }

        public fun type(type: Type): Builder {
            this.type = type
            return set(ParameterName.TYPE.rawValue, type.rawValue)
        }

        public fun count(count: Int): Builder = set(ParameterName.COUNT.rawValue, count)

        public fun startIndex(startIndex: Int): Builder = set(ParameterName.START_INDEX.rawValue, startIndex)

        public fun sortBy(sortBy: SortBy): Builder = set(ParameterName.SORT.rawValue, sortBy.rawValue)

        public override fun build(): RelatedQuery = RelatedQuery(this)
    }

    /**
     * The relations between an item and the content related to it.
     */
    public enum class Type(public val rawValue: String) {

        COMMENTS("comments"),
        REVIEWS("reviews"),
        QUESTIONS("questions"),
        CONDITIONS("conditions"),
        TASKS("tasks"),
        COMMUNITY_IMAGES("communityImages"),
        CHALLENGES("challenges"),
        ALL_CONTENTS("allContents"),
        FOLLOWERS("followers"),
        FOLLOWING("following")
    }

    /**
     * The orders in which related content can come, newest first for the creation date.
     */
    public enum class SortBy(public val rawValue: String) {

        CREATED_AT("-createdAt"),
        TITLE("title")
    }

    public enum class ParameterName(public val rawValue: String) {

        TYPE("type"),
        COUNT("count"),
        START_INDEX("startIndex"),
        SORT("sort")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
