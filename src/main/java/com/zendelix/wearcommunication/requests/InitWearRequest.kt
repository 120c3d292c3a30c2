/*
 * Pairs a WearInitPayload with the /init_request path; createResponse gives null for null bytes
 * and otherwise decodes them through WearInitPayload.fromBytes.
 */
package com.zendelix.wearcommunication.requests

import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.WearInitPayload

class InitWearRequest(payload: WearInitPayload?) : WearRequest<WearInitPayload>(INIT_REQUEST, payload)
{
	companion object
	{
		const val INIT_REQUEST = "/init_request"
	}

	override fun createResponse(bytes: ByteArray?): WearInitPayload?
	{
		bytes ?: return null

		return WearInitPayload.fromBytes(bytes)
	}
}
