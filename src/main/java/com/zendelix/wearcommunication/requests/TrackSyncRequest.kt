/*
 * Asks for track points by timestamp: the request body is the timestamp as decimal text, and the
 * response is JSON decoded into a TrackSyncPayload, a list of points each with optional position,
 * altitude and time plus a segment-start flag. Encoding and decoding use Jackson with
 * auto-detection of creators, fields and getters off, so only annotated members are read or
 * written.
 */
package com.zendelix.wearcommunication.requests

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.IWearPayload
import com.zendelix.wearcommunication.payloads.StringPayload

/**
 * A timestamp of 1234 becomes the payload string "1234".
 */
class TrackSyncRequest(timestamp: Long) :
	WearRequest<TrackSyncRequest.TrackSyncPayload>(SYNC_REQUEST, StringPayload("$timestamp"))
{
	companion object
	{
		const val SYNC_REQUEST = "/tracksync"
	}

	override fun createResponse(bytes: ByteArray?): TrackSyncPayload?
	{
		bytes ?: return null

		return TrackSyncPayload.fromBytes(bytes)
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	class TrackSyncPayload : IWearPayload
	{
		@JsonProperty("points")
		var points: List<TrackSyncPointPayload>? = null

		constructor() : super()

		constructor(points: List<TrackSyncPointPayload>) : this()
		{
			this.points = points
		}

		companion object
		{
			private const val serialVersionUID = 1L

			// No exception handling here: a parse error from readValue reaches the caller of
			// createResponse, unlike RouteSyncPayload.fromBytes, which returns null.
			fun fromBytes(bytes: ByteArray): TrackSyncPayload
			{
				val mapper = ObjectMapper()
				mapper.registerModule(KotlinModule())
				mapper.disable(
					MapperFeature.AUTO_DETECT_CREATORS,
					MapperFeature.AUTO_DETECT_FIELDS,
					MapperFeature.AUTO_DETECT_GETTERS,
					MapperFeature.AUTO_DETECT_IS_GETTERS
				)
				return mapper.readValue<TrackSyncPayload>(
					bytes
				)
			}
		}

		override fun getByteArray(): ByteArray
		{
			val mapper = ObjectMapper()
			mapper.disable(
				MapperFeature.AUTO_DETECT_CREATORS,
				MapperFeature.AUTO_DETECT_FIELDS,
				MapperFeature.AUTO_DETECT_GETTERS,
				MapperFeature.AUTO_DETECT_IS_GETTERS
			)
			return mapper.writeValueAsBytes(this)
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	class TrackSyncPointPayload
	{
		// @JvmField exposes each point value as a public annotated field, which the mapper still
		// sees with field auto-detection off.
		@JvmField
		@JsonProperty("lat")
		var lat: Double? = null

		@JvmField
		@JsonProperty("lon")
		var lon: Double? = null

		@JvmField
		@JsonProperty("alt")
		var alt: Double? = null

		@JvmField
		@JsonProperty("timestamp")
		var timestamp: Long? = null

		@JvmField
		@JsonProperty("segmentStart")
		var segmentStart: Boolean = false

		constructor()

		// No constructor sets alt or segmentStart, so these stay null and false here.
		constructor(lat: Double, lon: Double, timestamp: Long) : this()
		{
			this.lat = lat
			this.lon = lon
			this.timestamp = timestamp
		}

		// Builds a point carrying only a time, with lat and lon left null.
		constructor(timestamp: Long) : this()
		{
			this.timestamp = timestamp
		}
	}
}
