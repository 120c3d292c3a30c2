package com.zendelix.sdk.api.search

/**
 * The names of the parameters of a search for content, as the server takes them.
 */
public class SearchQuery private constructor() {

    public enum class ParameterName(public val rawValue: String) {

        QUERY("q"),
        TYPE("type"),
        BOUNDING_BOX("bbox"),
        REGIONS("region"),
        FULLY_TRANSLATED_LANGUAGES("fullyTranslatedLanguages"),
        SUGGEST_TYPE("suggestType")
    }
}
