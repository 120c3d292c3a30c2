package com.zendelix.wearcommunication.payloads

/**
 * Anything sent to or received from the watch; [getByteArray] gives the bytes that go over the wire.
 */
interface IWearPayload
{
	fun getByteArray(): ByteArray?
}
