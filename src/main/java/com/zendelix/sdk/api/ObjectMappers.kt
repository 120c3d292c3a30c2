package com.zendelix.sdk.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

/**
 * The Jackson mappers the SDK and the app share. The shared mapper reads server answers and skips
 * properties that the objects don't know; the validating one is strict, for data the app wrote
 * itself, so that an entry of another shape fails instead of being read half.
 */
object ObjectMappers {

    @JvmStatic
    val sharedMapper: ObjectMapper = ObjectMapper()
        .registerModule(KotlinModule.Builder().build())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    private val validatingMapper: ObjectMapper = ObjectMapper()
        .registerModule(KotlinModule.Builder().build())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
        .configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true)

    @JvmStatic
    fun getSharedValidatingMapper(): ObjectMapper = validatingMapper
}
