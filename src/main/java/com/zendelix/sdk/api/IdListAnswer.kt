package com.zendelix.sdk.api

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The server's answer to an id query.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class IdListAnswer @JsonCreator constructor(
    @JsonProperty("ids") ids: List<String>?,
    @JsonProperty("tokens") override val tokens: List<String>?,
    @JsonProperty("count") override val count: Int,
    @JsonProperty("startIndex") override val startIndex: Int,
    @JsonProperty("meta") val meta: Map<String, Any?>?
) : IdListResponse {

    override val ids: List<String> = ids ?: emptyList()
}
