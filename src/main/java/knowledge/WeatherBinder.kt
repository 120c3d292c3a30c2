/*
 * Binds weather forecast data to Android views without keeping any state of its own. It maps icon
 * codes to screen-reader string resources, builds icon and tiled-pattern image URLs from a base
 * URL, icon code, size and density, and loads them through OAGlide into an ImageView or a
 * CoordinatorLayout background. Temperature helpers turn degrees into text through
 * TemperatureFormatter and MessageBuilder, optionally coloring a single value by band or bolding
 * the low end of a range as HTML. The bind methods return early when given a null view, so callers
 * can pass views that may be absent.
 */
package knowledge

import android.content.Context
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import messages.MessageBuilder

import formatting.TemperatureFormatter

import ec.Density

import androidx.core.content.ContextCompat

import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.weather.Forecast
import com.zendelix.sdk.objects.weather.Icon
import com.zendelix.sdk.objects.weather.Temperature
import com.zendelix.sdk.utils.UriBuilder
import com.zendelix.zugspitzregion.R

import pe.setHtmlText

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

object WeatherBinder {

    /**
     * Day and night variants of a condition share one description string, except SUNNY and
     * SUNNY_NIGHT, which each have their own. The when has no else branch, so a new Icon.Code
     * constant will not compile until it gets a branch here.
     */
    fun getWeatherDescriptionRes(weatherCode: Icon.Code): Int = when (weatherCode) {
        Icon.Code.SUN_BRIGHT_CLOUD, Icon.Code.SUN_BRIGHT_CLOUD_NIGHT -> {
            NavigationR.string.WeatherCode_SunBrightCloud
        }
        Icon.Code.SUN_CLOUDY_BRIGHT, Icon.Code.SUN_CLOUDY_BRIGHT_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudyBright
        }
        Icon.Code.SUNNY -> {
            NavigationR.string.WeatherCode_Sunny
        }
        Icon.Code.SUNNY_NIGHT -> {
            NavigationR.string.WeatherCode_Sunny_Night
        }
        Icon.Code.CLOUD_BRIGHT_SNOW_HARD, Icon.Code.CLOUD_BRIGHT_SNOW_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightSnowHard
        }
        Icon.Code.CLOUD_BRIGHT_SNOW_EASY, Icon.Code.CLOUD_BRIGHT_SNOW_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightSnowEasy
        }
        Icon.Code.CLOUD_BRIGHT_SNOW_DRIZZLE, Icon.Code.CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightSnowDrizzle
        }
        Icon.Code.CLOUD_BRIGHT_RAIN_HARD, Icon.Code.CLOUD_BRIGHT_RAIN_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightRainHard
        }
        Icon.Code.CLOUD_BRIGHT_RAIN_EASY, Icon.Code.CLOUD_BRIGHT_RAIN_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightRainEasy
        }
        Icon.Code.CLOUD_BRIGHT_RAIN_DRIZZLE, Icon.Code.CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightRainDrizzle
        }
        Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_HARD, Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightRainSnowHard
        }
        Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_EASY, Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_CloudBrightRainSnowEasy
        }
        Icon.Code.CLOUD_THUNDER_SNOW, Icon.Code.CLOUD_THUNDER_SNOW_NIGHT -> {
            NavigationR.string.WeatherCode_CloudThunderSnow
        }
        Icon.Code.CLOUD_THUNDER_RAIN_SNOW, Icon.Code.CLOUD_THUNDER_RAIN_SNOW_NIGHT -> {
            NavigationR.string.WeatherCode_CloudThunderRainSnow
        }
        Icon.Code.CLOUD_THUNDER_RAIN, Icon.Code.CLOUD_THUNDER_RAIN_NIGHT -> {
            NavigationR.string.WeatherCode_CloudThunderRain
        }
        Icon.Code.SUN_CLOUD_BRIGHT_SNOW_HARD, Icon.Code.SUN_CLOUD_BRIGHT_SNOW_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightSnowHard
        }
        Icon.Code.SUN_CLOUD_BRIGHT_SNOW_EASY, Icon.Code.SUN_CLOUD_BRIGHT_SNOW_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightSnowEasy
        }
        Icon.Code.SUN_CLOUD_BRIGHT_SNOW_DRIZZLE, Icon.Code.SUN_CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightSnowDrizzle
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_HARD, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainHard
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_EASY, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainEasy
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_DRIZZLE, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainDrizzle
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_HARD, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_HARD_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainSnowHard
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainSnowEasy
        }
        Icon.Code.SUN_CLOUD_BRIGHT_SNOW_THUNDER, Icon.Code.SUN_CLOUD_BRIGHT_SNOW_THUNDER_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightSnowThunder
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainSnowThunder
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_THUNDER, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_THUNDER_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainThunder
        }
        Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW, Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_NIGHT -> {
            NavigationR.string.WeatherCode_SunCloudBrightRainSnow
        }
        Icon.Code.CLOUDY_BRIGHT, Icon.Code.CLOUDY_BRIGHT_NIGHT -> {
            NavigationR.string.WeatherCode_CloudyBright
        }
    }

    // region WeatherIconSizes
    enum class IconSize(val size: Int) {
        /**
         * The size number is written straight into the icon file name by buildIconUrl, so NORMAL
         * contributes the digits 100 after the icon code.
         */
        NORMAL(100),
        MEDIUM(125),
        LARGE(150)
    }
    // endregion

    // region DataBinding
    // === Binding ===
    fun bindIcon(
        context: Context,
        imageView: ImageView?,
        iconBaseUrl: String,
        forecast: Forecast,
        iconSize: IconSize,
        density: Density
    ) {
        // view is not visible
        if (imageView == null) {
            return
        }

        // The content description is set before the image request starts, so the view has
        // accessible text even if the load fails or is still pending.
        val weatherIcon = forecast.icon.code
        // image for screen reader
        imageView.contentDescription = context.getString(getWeatherDescriptionRes(weatherIcon))

        // load icon
        val url = buildIconUrl(iconBaseUrl, forecast, iconSize, density)
        // The URL is handed to OAGlide, which loads it into imageView.
        OAGlide.with(context)
            .load(url)
            .into(imageView)
    }

    fun applyIconBackground(
        context: Context,
        container: CoordinatorLayout?,
        iconBaseUrl: String,
        forecast: Forecast,
        density: Density
    ) {
        // view is not visible
        if (container == null) {
            return
        }

        // load icon
        val url = buildPatternUrl(iconBaseUrl, forecast, density)
        // A custom target is used instead of a view so the loaded image becomes the container's
        // tiled background rather than an image content.
        OAGlide.with(context)
            .load(url)
            .into(WeatherIconTarget(container))
    }

    fun bindTemperatureText(
        textView: TextView?,
        context: Context,
        temperatureInDegree: Int,
        temperatureFormatter: TemperatureFormatter?,
        withDifferentColors: Boolean
    ) {
        // Formatting runs before the view check, because a null formatter makes formatTemperature
        // return an empty string, which is treated here the same as a missing view.
        val temperatureFormatted = formatTemperature(temperatureInDegree, temperatureFormatter)
        // we might not have it
        if (temperatureFormatted == "" || textView == null) {
            // With a null textView this safe call does nothing; with a present view and no
            // formatter the view is hidden.
            textView?.visibility = View.GONE
            return
        }

        // The text is set but visibility is not changed here.
        textView.text = temperatureFormatted

        // color
        if (withDifferentColors) {
            // Bands: -1 and below, 0..14, 15..29, and 30 or more. For example 14 picks the low
            // color and 15 picks the mid color. When withDifferentColors is false the view keeps
            // whatever text color it already had.
            val temperatureTextColor = when (temperatureInDegree) {
                in Int.MIN_VALUE..-1 -> ContextCompat.getColor(context, R.color.weather_temperature_underneath_zero)
                in 0..14 -> ContextCompat.getColor(context, R.color.weather_temperature_low)
                in 15..29 -> ContextCompat.getColor(context, R.color.weather_temperature_mid)
                else -> ContextCompat.getColor(context, R.color.weather_temperature_high)
            }
            textView.setTextColor(temperatureTextColor)
        }
    }

    fun bindTemperatureRange(
        context: Context,
        textView: TextView?,
        temperature: Temperature,
        temperatureFormatter: TemperatureFormatter,
        setLowTemperatureBold: Boolean
    ) {
        if (textView == null) {
            return
        }

        // html format string
        val temperatureFormatted = formatTemperatureRange(context, temperature, temperatureFormatter, setLowTemperatureBold)
        // setHtmlText is used because formatTemperatureRange may wrap the low value in strong
        // tags.
        textView.setHtmlText(temperatureFormatted)
    }
    // endregion

    // region DataFormatting
    fun formatTemperature(
        temperatureInDegree: Int,
        temperatureFormatter: TemperatureFormatter?
    ): String {
        // An empty string is the "no value" signal that bindTemperatureText checks for to hide its
        // view.
        if (temperatureFormatter == null) {
            return ""
        }

        val temperature = temperatureFormatter.of(temperatureInDegree)
        return temperature.format()
    }

    fun formatTemperatureRange(
        context: Context,
        temperature: Temperature,
        temperatureFormatter: TemperatureFormatter,
        setLowTemperatureBold: Boolean
    ): String {
        // get values in correct format and unit
        val high = temperatureFormatter.of(temperature.high.toInt()).formatValue()
        val low = temperatureFormatter.of(temperature.low.toInt()).formatValue()
        // The bold markup is only meaningful because the result is shown through setHtmlText in
        // bindTemperatureRange.
        val formattedLowValue = if (setLowTemperatureBold) "<strong>$low</strong>" else low

        // High is passed as the first argument and low as the second; where each appears in the
        // output is decided by the low_to_high resource string.
        return MessageBuilder.create(context, NavigationR.string.low_to_high)
            .first(high)
            .second(formattedLowValue)
            .build()
    }

    fun buildIconUrl(
        baseUrl: String,
        forecast: Forecast,
        iconSize: IconSize,
        density: Density
    ): String {
        // The result keeps the base URL's scheme and authority, reuses its path without the
        // leading slash, and appends a file name built from the icon's raw code, the size digits
        // and the density suffix. For example a raw code of 7 with NORMAL gives 7100 followed by
        // the density suffix.
        val iconBaseUri = Uri.parse(baseUrl)
        val iconUriBuilder = UriBuilder()
            .scheme(iconBaseUri.scheme)
            .authority(iconBaseUri.authority)
            .appendPath(iconBaseUri.path?.let { it.removePrefix("/") })
            .appendPath("${forecast.icon.code.mRawValue}${iconSize.size}${density.fileSuffix()}")
        return iconUriBuilder.build()
            .toString()
    }

    fun buildPatternUrl(
        baseUrl: String,
        forecast: Forecast,
        density: Density
    ): String {
        // Same construction as buildIconUrl, but the file name gains a Pattern prefix and the size
        // is always NORMAL, whatever size the caller uses for icons.
        val iconBaseUri = Uri.parse(baseUrl)
        val iconUriBuilder = UriBuilder()
            .scheme(iconBaseUri.scheme)
            .authority(iconBaseUri.authority)
            .appendPath(iconBaseUri.path?.let { it.removePrefix("/") })
            .appendPath("Pattern${forecast.icon.code.mRawValue}${IconSize.NORMAL.size}${density.fileSuffix()}")
        return iconUriBuilder.build()
            .toString()
    }
    // endregion

    private class WeatherIconTarget(
        private val container: CoordinatorLayout
    ) : SimpleTarget<Drawable>() {

        /**
         * Only a BitmapDrawable is tiled and applied; any other drawable type is ignored and the
         * container's background stays as it was. REPEAT on both axes repeats the bitmap across
         * the whole container instead of stretching it.
         */
        override fun onResourceReady(resource: Drawable, requestToken: Transition<in Drawable>?) {
            (resource as? BitmapDrawable)?.apply {
                setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                container.background = resource
            }
        }
    }
}
