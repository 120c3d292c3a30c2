package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.map.MapQuery

/**
 * What the map shows beyond content lists.
 */
interface MapModule : BaseModule {

    /**
     * The ids of the items with an audio guide within the query's area.
     */
    fun loadAudioGuideIds(query: MapQuery): BaseRequest<IdListResponse>
}
