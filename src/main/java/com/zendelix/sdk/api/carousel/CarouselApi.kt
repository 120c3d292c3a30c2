/*
 * Loads the carousel with one GET to carousel and maps the JSON tree to a Carousel with the shared
 * mapper. The caller's caching options pass straight through and may be null.
 */
package com.zendelix.sdk.api.carousel

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.CarouselModule
import com.zendelix.sdk.objects.Carousel

/**
 * The carousel from `carousel`.
 */
internal class CarouselApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CarouselModule {

    /**
     * The caller controls caching. There is no default here.
     */
    override fun loadCarousel(cachingOptions: CachingOptions?): BaseRequest<Carousel> =
        createJsonRequest(createHttpGet(getBaseUriBuilder().appendPath("carousel")), cachingOptions) { node ->
            ObjectMappers.sharedMapper.treeToValue(node, Carousel::class.java)
        }
}
