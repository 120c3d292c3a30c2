/*
 * Serves two kinds of weather data: forecasts loaded by id through the SDK, and weather locations
 * resolved from an ApiLocation through a WeatherComponent. The forecast LiveData is kept for the
 * last requested id and replaced when the id changes. Location LiveData is never stored. onCleared
 * cancels the view model's own OAX instance and the current forecast loader.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.weather.WeatherForecast
import geo.LatLngBoundsConverter
import weather.NavigationTarget
import weather.WeatherAppModule
import weather.WeatherComponent
import weather.WeatherLocation

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)
    /**
     * WeatherLocationLiveData reads component through its view model reference.
     */
    private val component = WeatherComponent.builder()
        .module(WeatherAppModule(application))
        .module(NavigationTarget())

    private var forecast: ApplicationLiveData<WeatherForecast>? = null
    private var currentId: String? = null

    override fun onCleared() {
        super.onCleared()
        oax.cancel()
        forecast?.cancel()
    }

    /**
     * Resolves the [WeatherLocation] for the given [ApiLocation]. Each call creates and starts a new LiveData.
     *
     * @return LiveData with the resolved weather location.
     */
    fun getLocationWeather(location: ApiLocation): LiveData<WeatherLocation> {
        // Not stored in a field, so onCleared never cancels these loaders.
        return WeatherLocationLiveData(this, location, getApplication()).apply { start() }
    }

    /**
     * Loads the forecast for the given [id].
     *
     * Each time [getForecast] is called again with the same [id], it will return the same LiveData object.
     */
    fun getForecast(id: String): LiveData<WeatherForecast> {
        // Example: getForecast("a") twice returns the same object. A later getForecast("b") sets
        // currentId to "b" and builds a new loader; the old one is replaced without a cancel call
        // here.
        if (forecast != null && id == currentId) return forecast!!

        currentId = id
        return WeatherForecastLiveData(id, getApplication()).also {
            forecast = it
            it.start()
        }
    }

    fun refresh() {
        forecast?.refresh()
    }

    fun reload() {
        forecast?.load()
    }

    private class WeatherForecastLiveData(
            private val forecastId: String,
            application: Application
    ) : ApplicationLiveData<WeatherForecast>(application, null) {

        override fun load() {
            oax().weather().loadForecast(forecastId)
                    .async {
                        value = it
                    }
        }

        override fun refresh() {
            // Only the UPDATE policy is set; no maxStale is given, unlike the refresh calls in the
            // other view models.
            oax().weather().loadForecast(
                    forecastId,
                    CachingOptions.builder()
                            .policy(CachingOptions.Policy.UPDATE)
                            .build()
            ).async {
                value = it
            }
        }
    }

    private class WeatherLocationLiveData(
            private val viewModel: WeatherViewModel,
            private val location: ApiLocation,
            application: Application
    ) : ApplicationLiveData<WeatherLocation>(application, null) {
        override fun load() {
            // cancel is called on oax() before each new block is queued, so a repeated load first
            // cancels on that same object.
            oax().cancel()
            oax().util().block {
                // The location is converted to bounds and resolved by the view model's component
                // inside util().block. The block's result reaches the async callback.
                viewModel.component.resolve(LatLngBoundsConverter.toBounds(location))
            }.async {
                value = it
            }
        }
    }

}
