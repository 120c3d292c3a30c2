package com.zendelix.sdk.api

import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.zendelix.sdk.objects.filter.FilterSuggestion

/**
 * The server's answer to an id query.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class IdListAnswer @JsonCreator constructor(
    @JsonProperty("ids") ids: List<String>?,
    @JsonProperty("tokens") override val tokens: List<String>?,
    @JsonProperty("count") override val count: Int,
    @JsonProperty("startIndex") override val startIndex: Int,
    @JsonProperty("meta") val meta: Map<String, Any?>?,
    @JsonProperty("filterSuggestions") val filterSuggestions: List<FilterSuggestion>? = null,
    @JsonProperty("contents") contents: List<Content>? = null
) : IdListResponse {

    override val ids: List<String> = ids ?: emptyList()

    /**
     * The found items' data, where the server gives it with the ids (such as a map overlay's
     * lifts and pistes with their type and map symbol).
     */
    val contents: List<Content> = contents ?: emptyList()

    /**
     * One found item: its id and the other fields the server gave.
     */
    class Content @JsonCreator constructor(@JsonProperty("id") val id: String) {

        private val fields = mutableMapOf<String, Any?>()

        @JsonAnySetter
        fun set(name: String, value: Any?) {
            fields[name] = value
        }

        operator fun get(name: String): Any? = fields[name]
    }
}
