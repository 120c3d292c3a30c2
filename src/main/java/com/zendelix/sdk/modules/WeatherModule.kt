package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.weather.WeatherForecast

/**
 * Weather forecasts by the id of a region or of an item that lies in one.
 */
interface WeatherModule : BaseModule {

    fun loadForecast(id: String): BaseRequest<WeatherForecast>

    fun loadForecast(id: String, cachingOptions: CachingOptions?): BaseRequest<WeatherForecast>
}
