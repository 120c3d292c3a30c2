/*
 * Loads a weather forecast by id. The GET goes to weather/<id> under the base URI, and
 * createJsonRequest maps the returned JSON tree onto WeatherForecast with the shared mapper.
 */
package com.zendelix.sdk.api.weather

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.WeatherModule
import com.zendelix.sdk.objects.weather.WeatherForecast

/**
 * Forecasts from `weather/<id>`.
 */
internal class WeatherApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), WeatherModule {

    /**
     * Passes null caching options, so both overloads share one request path.
     */
    override fun loadForecast(id: String) = loadForecast(id, null)

    override fun loadForecast(id: String, cachingOptions: CachingOptions?): BaseRequest<WeatherForecast> =
        createJsonRequest(createHttpGet(getBaseUriBuilder().appendPath("weather").appendPath(id)), cachingOptions) { node ->
            ObjectMappers.sharedMapper.treeToValue(node, WeatherForecast::class.java)
        }
}
