/*
 * Pairs a StringPayload with the /tts_config_request path; the response bytes are wrapped straight
 * into a StringPayload without JSON parsing, and null bytes give null.
 */
package com.zendelix.wearcommunication.requests

import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.StringPayload

class TTSConfigRequest(payload: StringPayload) :
	WearRequest<StringPayload?>(TTS_CONFIG_REQUEST, payload)
{
	companion object
	{
		const val TTS_CONFIG_REQUEST: String = "/tts_config_request"
	}

	override fun createResponse(bytes: ByteArray?): StringPayload?
	{
		bytes ?: return null

		return StringPayload(bytes)
	}
}
