package com.zendelix.wearcommunication

import com.zendelix.wearcommunication.payloads.IWearPayload

/**
 * A message to the watch: the data-layer [path] it goes under, the [payload] sent with it, and
 * [createResponse] to read the watch's reply bytes into [T].
 */
abstract class WearRequest<T : IWearPayload?>(val path: String, val payload: IWearPayload?)
{
	/**
	 * Reads the reply; null bytes (no reply) give null.
	 */
	abstract fun createResponse(bytes: ByteArray?): T?
}
