/*
 * Carries one flag over the watch link as JSON. getByteArray writes it with Jackson and fromBytes
 * reads it back; both turn off auto-detection, so only @JsonProperty members take part.
 */
package com.zendelix.wearcommunication.payloads

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Whether the watch's recordings go to Health Connect; an absent key reads as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HealthConnectPayload : IWearPayload
{
	// With auto-detection off, this annotation is what puts the property into the JSON under the
	// key "enabled".
	@JsonProperty("enabled")
	var enabled: Boolean = false

	@JsonIgnore
	override fun getByteArray(): ByteArray
	{
		// A new mapper is built on each call. The output holds only the annotated property, so
		// getByteArray itself doesn't become a property.
		val mapper = ObjectMapper()
		mapper.disable(
			MapperFeature.AUTO_DETECT_CREATORS,
			MapperFeature.AUTO_DETECT_FIELDS,
			MapperFeature.AUTO_DETECT_GETTERS,
			MapperFeature.AUTO_DETECT_IS_GETTERS
		)
		return mapper.writeValueAsBytes(this)
	}

	companion object
	{
		// Malformed bytes throw from readValue.
		fun fromBytes(bytes: ByteArray): HealthConnectPayload
		{
			val mapper = ObjectMapper()
			// The Kotlin module lets Jackson create the class, and unknown keys are skipped
			// through the class annotation.
			mapper.registerModule(KotlinModule())
			mapper.disable(
				MapperFeature.AUTO_DETECT_CREATORS,
				MapperFeature.AUTO_DETECT_FIELDS,
				MapperFeature.AUTO_DETECT_GETTERS,
				MapperFeature.AUTO_DETECT_IS_GETTERS
			)
			return mapper.readValue<HealthConnectPayload>(bytes)
		}
	}
}
