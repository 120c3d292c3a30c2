package com.zendelix.sdk.api.community.query.content

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * Query for the content of one type that a user or an organization owns. Each type has its own
 * query class, whose builder sets the type.
 */
public abstract class ContentQuery protected constructor(builder: Builder<*, *>) : GetQuery(builder),
    IdBlockQuery<ContentQuery> {

    public fun getType(): OoiType? = OoiType.from(getStringValue(ParameterName.TYPE.rawValue))

    /**
     * The id of the user or organization whose content is asked for.
     */
    public fun getOwnerId(): String? = getStringValue(ParameterName.OWNER.rawValue)

    override val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.rawValue)

    /**
     * The same query for one block: count 10 with startIndex 20 asks for the third block of 10.
     */
    abstract override fun newBlockQuery(count: Int, startIndex: Int): ContentQuery

    public abstract override fun newBuilder(): Builder<*, *>

    public abstract class Builder<B : Builder<B, Q>, Q : ContentQuery> : GetQueryBuilder<B, Q> {

        protected constructor(type: OoiType) {
            set(ParameterName.TYPE.rawValue, type.mRawValue)
        }

        protected constructor(query: Q) : super(query)

        public fun userId(userId: String?): B {
            return set(ParameterName.OWNER.rawValue, userId)
        }

        public fun organizationId(organizationId: String?): B {
            return set(ParameterName.OWNER.rawValue, organizationId)
        }

        public fun count(count: Int): B {
            return set(ParameterName.COUNT.rawValue, count)
        }

        public fun startIndex(startIndex: Int): B {
            return set(ParameterName.START_INDEX.rawValue, startIndex)
        }
    }

    public enum class ParameterName(public val rawValue: String) {

        TYPE("type"),
        OWNER("owner"),
        COUNT("count"),
        START_INDEX("startIndex")
    }
}
