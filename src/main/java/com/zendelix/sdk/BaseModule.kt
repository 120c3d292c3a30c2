package com.zendelix.sdk

import com.zendelix.sdk.api.coroutine.CachingOptions

/**
 * A group of requests of the SDK. Requests made without [CachingOptions] use the module's defaults.
 */
interface BaseModule {

    fun getDefaultCachingOptions(): CachingOptions
}
