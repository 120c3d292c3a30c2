package com.zendelix.sdk.api.nearby

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * Query for the content near one item (for example the partners recommended around a tour): the
 * item's id and type go into the path, the relation categories asked for into the parameters.
 */
public class NearbyQuery private constructor(builder: Builder) : GetQuery(builder) {

    public val id: String = requireNotNull(builder.id) { "id must not be null" }

    public val type: OoiType = requireNotNull(builder.type) { "type must not be null" }

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, NearbyQuery> {

        internal var id: String? = null
        internal var type: OoiType? = null

        internal constructor()

        internal constructor(query: NearbyQuery) : super(query) {
            this.id = query.id
            this.type = query.type
        }

        public override fun self(): Builder = this

        public fun id(id: String): Builder {
            this.id = id
            return this
        }

        public fun type(type: OoiType): Builder {
            this.type = type
            return this
        }

        public fun categories(categories: List<String>): Builder = set(ParameterName.CATEGORIES.rawValue, categories)

        public override fun build(): NearbyQuery = NearbyQuery(this)
    }

    public enum class ParameterName(public val rawValue: String) {

        CATEGORIES("categories")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
