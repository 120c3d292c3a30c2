package com.zendelix.wearcommunication.payloads

/**
 * Plain text sent as its UTF-8 bytes, without JSON.
 */
class StringPayload(val value: String) : IWearPayload
{
	constructor(bytes: ByteArray) : this(String(bytes, Charsets.UTF_8))

	override fun getByteArray(): ByteArray = value.toByteArray(Charsets.UTF_8)
}
