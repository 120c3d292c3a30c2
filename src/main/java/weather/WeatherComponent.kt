package weather

import com.mapbox.mapboxsdk.geometry.LatLngBounds

/**
 * Resolves the place of a weather forecast through its modules, asked in the order they were
 * added: the first that knows the place answers.
 */
class WeatherComponent private constructor(private val modules: List<Module>) {

    /**
     * One way to find the place of an area; null when it doesn't know it.
     */
    interface Module {
        fun resolve(bounds: LatLngBounds): WeatherLocation?
    }

    /**
     * A component that also asks [module], after the ones it has.
     */
    fun module(module: Module): WeatherComponent = WeatherComponent(modules + module)

    /**
     * The place of the area [bounds]; null when no module knows it. Modules may ask the server, so
     * this is called off the main thread.
     */
    fun resolve(bounds: LatLngBounds): WeatherLocation? = modules.firstNotNullOfOrNull { it.resolve(bounds) }

    companion object {

        @JvmStatic
        fun builder(): WeatherComponent = WeatherComponent(emptyList())
    }
}
