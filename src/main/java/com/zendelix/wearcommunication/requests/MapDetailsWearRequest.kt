/*
 * Pairs MapDetails with the /map_details_request path; createResponse returns null for null bytes,
 * else decoded MapDetails whose step values fromBytes resets to 3 and 18.
 */
package com.zendelix.wearcommunication.requests

import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.MapDetails

class MapDetailsWearRequest(payload: MapDetails?) : WearRequest<MapDetails>(MAP_DETAILS_REQUEST, payload)
{
	companion object
	{
		const val MAP_DETAILS_REQUEST = "/map_details_request"
	}

	override fun createResponse(bytes: ByteArray?): MapDetails?
	{
		bytes ?: return null

		return MapDetails.fromBytes(bytes)
	}
}
