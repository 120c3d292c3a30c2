/*
 * A GET query with the parameters q, type and count, which the base GetQuery stores by their raw
 * names. The Builder writes them and build() wraps the builder. newBuilder() copies an existing
 * query back into a builder.
 */
package com.zendelix.sdk.api.search

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.search.Suggestion

/**
 * Query for type-ahead suggestions to a text: content items, places, or a point written as
 * coordinates. Without a type the server suggests items and places.
 */
public class SuggestQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * Read once when the query is built, while count is read from the stored values on each
     * access.
     */
    public val query: String? = getStringValue(ParameterName.QUERY.rawValue)

    public val count: Int
        get() = getIntValue(ParameterName.COUNT.rawValue)

    public override fun newBuilder(): Builder = Builder(this)

    public class Builder : GetQueryBuilder<Builder, SuggestQuery> {

        internal constructor()

        internal constructor(query: SuggestQuery) : super(query)

        public override fun self(): Builder = this

        public fun query(query: String): Builder = set(ParameterName.QUERY.rawValue, query)

        // Writes the same "type" parameter as types(...), as a list of one.
        public fun type(type: Suggestion.Type): Builder = types(type)

        // Each enum constant's name is lowercased and the whole list is stored as one value under
        // "type".
        public fun types(vararg types: Suggestion.Type): Builder =
            set(ParameterName.TYPE.rawValue, types.map { it.name.lowercase() })

        public fun count(count: Int): Builder = set(ParameterName.COUNT.rawValue, count)

        public override fun build(): SuggestQuery = SuggestQuery(this)
    }

    public enum class ParameterName(public val rawValue: String) {

        QUERY("q"),
        TYPE("type"),
        COUNT("count")
    }

    public companion object {

        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
