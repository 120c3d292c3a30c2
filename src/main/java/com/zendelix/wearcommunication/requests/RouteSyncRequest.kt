/*
 * Asks for a route by session number: the request body is the session written as decimal text, and
 * the response is JSON decoded into a RouteSyncPayload holding a GeoJSON feature collection and a
 * change counter. Decoding failures yield null rather than an exception, and encoding failures
 * also yield null after the stack trace is printed.
 */
package com.zendelix.wearcommunication.requests

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.IWearPayload
import com.zendelix.wearcommunication.payloads.StringPayload
import java.io.IOException

/**
 * For session 42 the request payload is the string "42".
 */
class RouteSyncRequest(session: Int) : WearRequest<RouteSyncRequest.RouteSyncPayload>(SYNC_REQUEST, StringPayload("$session"))
{
	companion object
	{
		const val SYNC_REQUEST = "/routesync"
	}

	override fun createResponse(bytes: ByteArray?): RouteSyncPayload?
	{
		bytes ?: return null

		// fromBytes returns null for unreadable bytes, and that null is returned
		// to the caller.
		return RouteSyncPayload.fromBytes(bytes)
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	class RouteSyncPayload(route: GeoJsonFeatureCollection?, routeCounter: Int) :
		IWearPayload
	{
		@JsonProperty("route")
		var route: GeoJsonFeatureCollection? = route

		@JsonProperty("routeChangedCounter")
		var routeChangedCounter: Int = routeCounter

		// Gives a null route and a zero counter, so an instance can be built with no arguments.
		@Suppress("unused")
		constructor() : this(null, 0)

		companion object
		{
			@JsonIgnore
			fun fromBytes(bytes: ByteArray): RouteSyncPayload?
			{
				val mapper = ObjectMapper()
				mapper.registerModule(KotlinModule())
				mapper.disable(
					MapperFeature.AUTO_DETECT_CREATORS,
					MapperFeature.AUTO_DETECT_FIELDS,
					MapperFeature.AUTO_DETECT_GETTERS,
					MapperFeature.AUTO_DETECT_IS_GETTERS
				)
				var payload: RouteSyncPayload? = null
				try
				{
					payload = mapper.readValue<RouteSyncPayload>(
						bytes
					)
				}
				catch (e: IOException)
				{
				}

				return payload
			}
		}

		// Unlike fromBytes, this mapper keeps default auto-detection, so the @JsonIgnore here is
		// what stops getByteArray being picked up as a byteArray property and calling itself while
		// the object is written.
		@JsonIgnore
		override fun getByteArray(): ByteArray?
		{
			val mapper = ObjectMapper()
			var byteArray: ByteArray? = null
			try
			{
				byteArray = mapper.writeValueAsBytes(this)
			}
			catch (e: JsonProcessingException)
			{
				e.printStackTrace()
			}

			return byteArray
		}
	}
}
