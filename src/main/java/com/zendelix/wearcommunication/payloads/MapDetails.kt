/*
 * Carries a map style string as a wear payload, encoding it to JSON bytes and decoding it back
 * with Jackson mappers that skip auto-detection, so only explicitly annotated members take part.
 */
package com.zendelix.wearcommunication.payloads

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue

@JsonIgnoreProperties(ignoreUnknown = true)
class MapDetails(@field:JsonProperty("style") var style: String) : IWearPayload
{
	// Not annotated, so getByteArray does not write this value into the JSON.
	var version: Int = 1

	var outerStep: Int = 3
	var innerStep: Int = 18

	companion object
	{
		fun fromBytes(bytes: ByteArray): MapDetails
		{
			val mapper = ObjectMapper()
			mapper.registerModule(KotlinModule())
			mapper.disable(
				MapperFeature.AUTO_DETECT_CREATORS,
				MapperFeature.AUTO_DETECT_FIELDS,
				MapperFeature.AUTO_DETECT_GETTERS,
				MapperFeature.AUTO_DETECT_IS_GETTERS
			)
			val details = mapper.readValue<MapDetails>(bytes)
			// Both step values are reset to 3 and 18 after reading, so a decoded object holds
			// these whatever the incoming bytes said.
			details.outerStep = 3
			details.innerStep = 18
			return details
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
