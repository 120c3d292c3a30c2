package com.zendelix.sdk.api.adscampaign

import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.paging.IdBlockQuery

/**
 * A query for advertisement analyze.
 */
class AdsCampaignQuery private constructor(
    builder: Builder
) : GetQuery(builder), IdBlockQuery<AdsCampaignQuery> {

    /**
     * Supported parameter names.
     */
    internal enum class ParameterName(val rawValue: String) {
        /**
         * These raw values are the keys stored by the builder and read back by the getters.
         */
        COUNT("count"),
        START_INDEX("startIndex"),
        CONTENT_ID("contentId"),
        ZONE("zone"),
        REGION_ID("regionId"),
        TYPES("types");
    }

    /**
     * The number of items to return.
     *
     * Return a limited number of ids.
     */
    override val count: Int get() = getIntValue(ParameterName.COUNT.rawValue)

    /**
     * Content id for a specific content.
     */
    public fun getContentId(): String? = getStringValue(ParameterName.CONTENT_ID.rawValue)

    /**
     * Zone name of a specific campaign.
     */
    public fun getZone(): String? = getStringValue(ParameterName.ZONE.rawValue)

    /**
     * Region id for a geographic region.
     */
    public fun getRegionId(): String? = getStringValue(ParameterName.REGION_ID.rawValue)

    /**
     * Content-types of the returned content items.
     */
    public fun getTypes(): Set<String> = getStringValuesSet(ParameterName.TYPES.rawValue)

    /**
     * The original offset of the result set.
     *
     * Return the given index.
     */
    public fun getStartIndex(): Int = getIntValue(ParameterName.START_INDEX.rawValue)

    /**
     * Build a new query starting with the given block slice as parameters.
     *
     */
    override fun newBlockQuery(count: Int, startIndex: Int) = newBuilder()
        .count(count)
        .startIndex(startIndex)
        .build()

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, AdsCampaignQuery> {

        // Queries built from scratch start with zone "test". Call zone() to replace it, or
        // zone(null) to set it to null.
        constructor() {
            zone("test")
        }

        // Used by newBuilder so that a derived query starts from this query's parameters.
        internal constructor(query: AdsCampaignQuery) : super(query)

        /**
         * The type of content to return.
         *
         * @param type The type classes which should be returned.
         * @return The Builder to allow chaining.
         */
        public fun type(type: String): Builder {
            // Stores a one-element set, replacing any types set before.
            return types(setOf(type))
        }

        /**
         * The type of content to return.
         *
         * @param types The type classes which should be returned.
         * @return The Builder to allow chaining.
         */
        public fun types(vararg types: String): Builder {
            // Duplicates collapse: types("a", "a") stores {"a"}.
            return types(types.toSet())
        }

        /**
         * The type of content to return.
         *
         * @param types The type classes which should be returned.
         * @return The Builder to allow chaining.
         */
        public fun types(types: Set<String>): Builder {
            return set(
                ParameterName.TYPES.rawValue,
                types
            )
        }

        /**
         * The number of items to return.
         *
         * Return a limited number of ids.
         *
         */
        public fun count(count: Int): Builder {
            return set(
                ParameterName.COUNT.rawValue,
                count
            )
        }

        /**
         * The original offset of the result set.
         *
         * Return the given index.
         *
         */
        public fun startIndex(startIndex: Int): Builder {
            return set(
                ParameterName.START_INDEX.rawValue,
                startIndex
            )
        }

        /**
         *
         * Content id for a specific content.
         */
        public fun contentId(contentId: String?): Builder {
            // Must be digits only; any other non-blank value makes the remote lookup return an
            // empty result.
            return set(
                ParameterName.CONTENT_ID.rawValue,
                contentId
            )
        }

        /**
         *
         * Zone name of a specific campaign.
         */
        public fun zone(zone: String?): Builder {
            return set(
                ParameterName.ZONE.rawValue,
                zone
            )
        }

        /**
         *
         * Region id for a geographic region.
         */
        public fun regionId(regionId: String?): Builder {
            return set(
                ParameterName.REGION_ID.rawValue,
                regionId
            )
        }

        override fun build(): AdsCampaignQuery = AdsCampaignQuery(this)

        override fun self(): Builder = this
    }

    companion object {
        /**
         * Create and return a new [Builder] instance.
         */
        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
