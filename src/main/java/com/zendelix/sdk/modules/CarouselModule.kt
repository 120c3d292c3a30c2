/*
 * Declares loading of the highlights carousel; it has no overload without caching options, so
 * callers pass them or null.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.Carousel

/**
 * The carousel of highlights.
 */
interface CarouselModule : BaseModule {

    fun loadCarousel(cachingOptions: CachingOptions?): BaseRequest<Carousel>
}
