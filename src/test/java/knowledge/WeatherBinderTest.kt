/*
 * Checks WeatherBinder's static helpers under the de-rDE qualifiers. It builds icon and pattern
 * addresses from a base address, a forecast's icon code, a size and a density. It also maps icon
 * codes to description strings and formats temperatures with colour bands. The forecast builder
 * fixes the high at 5 and the low at -3, so only the icon code varies between cases.
 */
package knowledge

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendelix.sdk.objects.weather.Forecast
import com.zendelix.sdk.objects.weather.Icon
import com.zendelix.sdk.objects.weather.Temperature
import com.zendelix.zugspitzregion.R
import ec.Density
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A plain Application is used here, so none of the app's own start-up runs; the helpers only need
 * resources.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "de-rDE")
class WeatherBinderTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Only the icon code is a parameter, because the helpers under test read nothing else of the
     * forecast besides the temperatures.
     */
    private fun forecast(code: Icon.Code) = Forecast.builder()
        .icon(Icon.builder().code(code).build())
        .temperature(Temperature.builder().high(5.0).low(-3.0).build())
        .build()

    @Test
    fun iconAddressKeepsTheBasePathAndNamesCodeSizeAndDensity() {
        // The base carries a query and a fragment. The expected results show both are dropped
        // while the path, with its trailing slash, is kept.
        val base = "https://weather.example.org/icons/weather/?v=2#top"

        // Traced: path plus the code name SunCloudyBright, then 150 for the large size, then @2x
        // for xhdpi.
        assertEquals(
            "https://weather.example.org/icons/weather/SunCloudyBright150@2x",
            WeatherBinder.buildIconUrl(base, forecast(Icon.Code.SUN_CLOUDY_BRIGHT), WeatherBinder.IconSize.LARGE, Density.XHDPI)
        )
        // The normal size adds 100, and mdpi adds no density suffix at all.
        assertEquals(
            "https://weather.example.org/icons/weather/SunnyNight100",
            WeatherBinder.buildIconUrl(base, forecast(Icon.Code.SUNNY_NIGHT), WeatherBinder.IconSize.NORMAL, Density.MDPI)
        )
        // a base without a path
        assertEquals(
            "http://icons.example.org/CloudThunderRain125@3x",
            WeatherBinder.buildIconUrl("http://icons.example.org", forecast(Icon.Code.CLOUD_THUNDER_RAIN), WeatherBinder.IconSize.MEDIUM, Density.XXHDPI)
        )
    }

    @Test
    fun patternAddressAlwaysUsesTheNormalSize() {
        // The pattern name is the code's name prefixed with Pattern. It gets 100, the normal size,
        // although no size is passed, then @1.5x for hdpi.
        assertEquals(
            "https://weather.example.org/icons/PatternCloudBrightSnowHard100@1.5x",
            WeatherBinder.buildPatternUrl("https://weather.example.org/icons", forecast(Icon.Code.CLOUD_BRIGHT_SNOW_HARD), Density.HDPI)
        )
    }

    @Test
    fun dayAndNightShareADescriptionExceptSunny() {
        // Night codes map to the same description as their day counterpart, except that
        // SUNNY_NIGHT reads "Clear" where SUNNY reads "Sunny".
        assertEquals(
            WeatherBinder.getWeatherDescriptionRes(Icon.Code.CLOUD_THUNDER_SNOW),
            WeatherBinder.getWeatherDescriptionRes(Icon.Code.CLOUD_THUNDER_SNOW_NIGHT)
        )
        assertEquals("Sunny", context.getString(WeatherBinder.getWeatherDescriptionRes(Icon.Code.SUNNY)))
        assertEquals("Clear", context.getString(WeatherBinder.getWeatherDescriptionRes(Icon.Code.SUNNY_NIGHT)))
        // every code has a text
        Icon.Code.values().forEach { context.getString(WeatherBinder.getWeatherDescriptionRes(it)) }
    }

    @Test
    fun temperatureTextsAndColourBands() {
        val formatter = OoiFormatter.create(context)
        // With the last argument true, the low value is wrapped in strong tags; with false, the
        // same range comes back as plain text.
        assertEquals("<strong>-3°</strong> to 5°",
            WeatherBinder.formatTemperatureRange(context, forecast(Icon.Code.SUNNY).temperature, formatter, true))
        assertEquals("-3° to 5°", WeatherBinder.formatTemperatureRange(context, forecast(Icon.Code.SUNNY).temperature, formatter, false))

        // Band boundaries: below 0 uses its own colour, 0 to 14 is low, 15 to 29 mid, and 30 up is
        // high. Both ends of each band are checked.
        val bands = mapOf(
            -1 to R.color.weather_temperature_underneath_zero, 0 to R.color.weather_temperature_low,
            14 to R.color.weather_temperature_low, 15 to R.color.weather_temperature_mid,
            29 to R.color.weather_temperature_mid, 30 to R.color.weather_temperature_high
        )
        bands.forEach { (degrees, colour) ->
            val text = TextView(context)
            // A fresh view per case, so no colour or text carries over from the previous band.
            WeatherBinder.bindTemperatureText(text, context, degrees, formatter, true)
            // The value is shown with a space before the unit, for example 15 becomes "15 °C".
            assertEquals("$degrees °C", text.text.toString())
            assertEquals(ContextCompat.getColor(context, colour), text.currentTextColor)
        }

        // without a formatter there is no value, and the text is hidden
        val hidden = TextView(context)
        // A null formatter leaves nothing to show, so the view is set to GONE instead of being
        // given text.
        WeatherBinder.bindTemperatureText(hidden, context, 10, null, true)
        assertEquals(View.GONE, hidden.visibility)
    }
}
