/*
 * Builds the request for the ids of audio guides on the map: the query's parameters, including the
 * area when one is set, become URL parameters of map/audioguides.
 */
package com.zendelix.sdk.api.map

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.modules.MapModule

/**
 * Audio guides within an area from `map/audioguides?bbox=...`.
 */
internal class MapApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), MapModule {

    override fun loadAudioGuideIds(query: MapQuery): BaseRequest<IdListResponse> {
        val uriBuilder = getBaseUriBuilder().appendPath("map").appendPath("audioguides").let { query.appendAsParams(it) }
        return createIdsRequest(createHttpGet(uriBuilder), null)
    }
}
