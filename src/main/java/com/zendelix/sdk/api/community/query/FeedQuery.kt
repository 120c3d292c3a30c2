/*
 * Describes a paged feed request for one owner, identified by an id plus an owner type such as a
 * user or an organization. Count and start index go into the GetQuery parameter map, and fresh
 * builders preset the version parameter to 2. The id and owner type are separate fields that the
 * constructor requires. newBlockQuery goes through newBuilder, whose copy constructor copies the
 * id and owner type, so every page keeps the same owner.
 */
package com.zendelix.sdk.api.community.query

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.paging.IdBlockQuery

public class FeedQuery private constructor(builder: Builder) : GetQuery(builder),
    IdBlockQuery<FeedQuery> {

    public val id: String

    public fun getOwnerType(): OoiType = ownerType

    private val ownerType: OoiType

    init {
        // Either missing value makes build throw IllegalArgumentException. An owner must therefore
        // be set through id plus ownerType, or through userId or organizationId.
        this.id = builder.id ?: throw IllegalArgumentException("id must not be null")
        this.ownerType = builder.ownerType ?: throw IllegalArgumentException("ownerType must not be null")
    }

    override fun newBlockQuery(count: Int, startIndex: Int): FeedQuery {
        return newBuilder().count(count).startIndex(startIndex).build()
    }

    public override fun newBuilder(): Builder {
        return Builder(this)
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

    public class Builder : GetQueryBuilder<Builder, FeedQuery> {

        public var ownerType: OoiType? = null
        public var id: String? = null

        internal constructor() {
            set(ParameterName.VERSION.rawValue, "2")
        }

        internal constructor(query: FeedQuery) : super(query) {
            this.id = query.id
            this.ownerType = query.ownerType
        }

        public override fun self(): Builder {
            return this
        }

        // Sets both fields at once. Passing null clears the id but still sets the type, so build
        // then fails.
        public fun userId(userId: String?): Builder {
            id(userId)
            return ownerType(OoiType.USER)
        }

        public fun organizationId(organizationId: String?): Builder {
            id(organizationId)
            return ownerType(OoiType.ORGANIZATION)
        }

        public fun id(id: String?): Builder {
            this.id = id
            return this
        }

        public fun ownerType(ownerType: OoiType?): Builder {
            this.ownerType = ownerType
            return this
        }

        public fun count(count: Int): Builder {
            return set(ParameterName.COUNT.rawValue, count)
        }

        public fun startIndex(startIndex: Int): Builder {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }

        public override fun build(): FeedQuery {
            return FeedQuery(this)
        }
    }

    public enum class ParameterName(public val rawValue: String) {

        VERSION("version"),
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
