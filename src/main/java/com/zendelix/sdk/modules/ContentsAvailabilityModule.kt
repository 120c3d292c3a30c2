package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.availability.Availability
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The days on which an item (a lodging, a hut) can be booked.
 */
interface ContentsAvailabilityModule : BaseModule {

    fun loadAvailabilities(id: String, type: OoiType): BaseRequest<List<Availability>>
}
