/*
 * Pairs a HealthConnectPayload with the /health_connect_request path; createResponse decodes
 * returned bytes through HealthConnectPayload.fromBytes and yields null when there are none.
 */
package com.zendelix.wearcommunication.requests

import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.HealthConnectPayload

class HealthConnectWearRequest(payload: HealthConnectPayload?)
	: WearRequest<HealthConnectPayload>(HEALTH_CONNECT_REQUEST, payload)
{
	companion object
	{
		const val HEALTH_CONNECT_REQUEST = "/health_connect_request"
	}

	override fun createResponse(bytes: ByteArray?): HealthConnectPayload?
	{
		bytes ?: return null

		return HealthConnectPayload.fromBytes(bytes)
	}
}
