package com.zendelix.sdk.api.filter

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.objects.filter.FilterSuggestion
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.search.SearchType

/**
 * A search for content by filters, sent as URL parameters: kinds, categories, regions, a text, an
 * area and paging. Values of a multi-value parameter are held comma-separated.
 */
public abstract class FilterQuery protected constructor(builder: Builder<*, *>) : GetQuery(builder) {

    /**
     * The kinds asked for; null when the query names none.
     */
    public val types: Set<SearchType>?
        get() = getStringValuesSet(ParameterName.TYPE.mRawValue).mapNotNull { SearchType.from(it) }.toSet()
            .takeIf { it.isNotEmpty() }

    /**
     * The categories asked for; null when the query names none.
     */
    public val categories: Set<String>?
        get() = getStringValuesSet(ParameterName.CATEGORY.mRawValue).takeIf { it.isNotEmpty() }

    public val regions: Set<String>?
        get() = getStringValuesSet(ParameterName.REGIONS.mRawValue).takeIf { it.isNotEmpty() }

    public val query: String?
        get() = getStringValue(ParameterName.QUERY.mRawValue)

    public val count: Int
        get() = getIntValue(ParameterName.COUNT.mRawValue)

    public val startIndex: Int
        get() = getIntValue(ParameterName.START_INDEX.mRawValue)

    /** The area asked for (west,south,east,north); null when the query names none. */
    public val boundingBox: String?
        get() = getStringValue(ParameterName.BOUNDING_BOX.mRawValue)

    public abstract class Builder<B : Builder<B, Q>, Q : FilterQuery> : GetQueryBuilder<B, Q> {

        protected constructor()

        protected constructor(query: FilterQuery) : super(query)

        public fun type(type: SearchType): B = addMultiValueParameterValue(ParameterName.TYPE.mRawValue, type.rawValue)

        public fun category(category: String): B = addMultiValueParameterValue(ParameterName.CATEGORY.mRawValue, category)

        public fun region(region: String): B = addMultiValueParameterValue(ParameterName.REGIONS.mRawValue, region)

        public fun query(query: String?): B = set(ParameterName.QUERY.mRawValue, query)

        public fun count(count: Int): B = set(ParameterName.COUNT.mRawValue, count)

        public fun startIndex(startIndex: Int): B = set(ParameterName.START_INDEX.mRawValue, startIndex)

        /**
         * Only items fully translated into [language]; an empty or null language lifts the limit.
         */
        public fun fullyTranslatedLanguage(language: String?): B =
            set(ParameterName.FULLY_TRANSLATED_LANGUAGES.mRawValue, language?.takeIf { it.isNotEmpty() })

        /**
         * Only items inside [boundingBox] (sent as west,south,east,north); null lifts the limit.
         */
        public fun boundingBox(boundingBox: com.zendelix.sdk.objects.BoundingBox?): B =
            set(ParameterName.BOUNDING_BOX.mRawValue, boundingBox?.let { "${it.west},${it.south},${it.east},${it.north}" })

        /**
         * Adds a value to those the parameter holds (comma-separated), once.
         */
        public fun addMultiValueParameterValue(name: String, value: String?): B {
            if (value.isNullOrEmpty()) return self()
            val values = valuesOf(name)
            if (value !in values) values += value
            return set(name, values.joinToString(","))
        }

        public fun removeMultiValueParameterValue(name: String, value: String?): B {
            val values = valuesOf(name)
            values.remove(value)
            return set(name, values.takeIf { it.isNotEmpty() }?.joinToString(","))
        }

        /**
         * Applies a suggestion: an active one is taken off again, an inactive one put on; a
         * multi-value parameter gains or loses its value, any other is set or removed.
         */
        public fun apply(suggestion: FilterSuggestion): B {
            for (parameter in suggestion.parameters) {
                val multi = parameter.type == Parameter.Type.MULTI_VALUE
                when {
                    suggestion.isActive && multi -> removeMultiValueParameterValue(parameter.name, parameter.value)
                    suggestion.isActive -> remove(parameter.name)
                    multi -> addMultiValueParameterValue(parameter.name, parameter.value)
                    else -> set(parameter.name, parameter.value)
                }
            }
            return self()
        }

        private fun valuesOf(name: String): MutableList<String> =
            parameters[name]?.toString()?.split(",")?.filter { it.isNotBlank() }?.toMutableList() ?: mutableListOf()
    }

    public enum class ParameterName(@JvmField public val mRawValue: String) {

        TYPE("type"),
        CATEGORY("category"),
        REGIONS("region"),
        QUERY("q"),
        BOUNDING_BOX("bbox"),
        COUNT("count"),
        START_INDEX("startIndex"),
        FULLY_TRANSLATED_LANGUAGES("fullyTranslatedLanguages"),
        QUANTITY_FORMAT("quantityFormat")
    }
}
