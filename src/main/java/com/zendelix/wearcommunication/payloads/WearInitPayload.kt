/*
 * Wraps an optional set of authentication details for the init exchange, turned into JSON bytes by
 * getByteArray and rebuilt by fromBytes. Both directions use Jackson with creator, field and
 * getter auto-detection turned off, and unknown keys are ignored on read so extra fields from the
 * other side do not fail parsing.
 */
package com.zendelix.wearcommunication.payloads

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue

@JsonIgnoreProperties(ignoreUnknown = true)
class WearInitPayload : IWearPayload
{

	@JsonProperty("auth")
	var authPayload: AuthenticationPayload? = null

	// Marked ignored so the mapper does not treat this method as a byteArray property of the
	// object being written.
	@JsonIgnore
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

	@JsonIgnoreProperties(ignoreUnknown = true)
	class AuthenticationPayload
	{
		@JsonProperty("userId")
		var userId: String? = null

		@JsonProperty("token")
		var token: String? = null

		@JsonProperty("accountId")
		var accountId: String? = null

		@JsonProperty("username")
		var username: String? = null

		@JsonProperty("lastLogin")
		var lastLogin: String? = null

		@JsonProperty("tokenExpiresAt")
		var tokenExpiresAt: String? = null

		@JsonProperty("logonOrgId")
		var logonOrgId: String? = null
	}

	companion object
	{
		private const val serialVersionUID = 1L

		fun fromBytes(bytes: ByteArray): WearInitPayload
		{
			val mapper = ObjectMapper()
			mapper.registerModule(KotlinModule())
			mapper.disable(
				MapperFeature.AUTO_DETECT_CREATORS,
				MapperFeature.AUTO_DETECT_FIELDS,
				MapperFeature.AUTO_DETECT_GETTERS,
				MapperFeature.AUTO_DETECT_IS_GETTERS
			)
			return mapper.readValue<WearInitPayload>(
				bytes
			)
		}
	}
}
