package formatting

import android.content.Context
import android.text.format.DateUtils
import app.units.DistanceUnitType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Turns dates from and to the API's texts and shows dates, times, distances, temperatures and
 * coordinates in the device's language and units.
 */
interface DateFormatter {

    /**
     * Reads an API date ("2024-07-01") or date and time ("2024-07-01T08:30:00Z", with or
     * without milliseconds or a zone offset).
     */
    fun parse(value: String): DateText

    fun fromMillis(millis: Long): DateText

    fun format(date: Date): DateText = fromMillis(date.time)

    fun format(millis: Long): DateText = fromMillis(millis)
}

/**
 * A point in time with the ways it is shown; [asText] uses the formatter's own fields (date or
 * time of day).
 */
class DateText internal constructor(private val context: Context, val date: Date, private val defaultFlags: Int) {

    fun toText(flags: Int): String = DateUtils.formatDateTime(context, date.time, flags)

    fun toText(): String = toText(defaultFlags)

    fun asText(): String = toText()

    fun toDisplayString(flags: Int): String = toText(flags)

    /**
     * The API's date text, "yyyy-MM-dd" in UTC.
     */
    fun toApiString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(date)
}

/**
 * Shows temperatures given in degrees Celsius.
 */
interface TemperatureFormatter {
    fun of(celsius: Int): TemperatureText
}

class TemperatureText internal constructor(private val value: Int, private val unit: String) {

    /**
     * The number with a degree sign, "21°".
     */
    fun formatValue(): String = "$value°"

    /**
     * The number with its unit, "21 °C".
     */
    fun format(): String = "$value $unit"
}

class DistanceFormatter internal constructor(private val unitType: DistanceUnitType, private val locale: Locale) {

    /**
     * Metres below one kilometre ("850 m"), else kilometres with one decimal ("12.4 km"); in
     * imperial units feet below a tenth of a mile, else miles.
     */
    fun formatDistance(meters: Number): String {
        val value = meters.toDouble()
        return if (unitType == DistanceUnitType.IMPERIAL) {
            val miles = value / METERS_PER_MILE
            if (miles < 0.1) "${(value / METERS_PER_FOOT).roundToInt()} ft" else String.format(locale, "%.1f mi", miles)
        } else {
            if (value < 1000) "${value.roundToInt()} m" else String.format(locale, "%.1f km", value / 1000)
        }
    }

    /**
     * A height or climb in the same units: feet in imperial units, else metres ("90 m").
     */
    fun formatAltitude(meters: Number): String = if (unitType == DistanceUnitType.IMPERIAL)
        "${(meters.toDouble() / METERS_PER_FOOT).roundToInt()} ft" else "${meters.toDouble().roundToInt()} m"

    private companion object {
        const val METERS_PER_MILE = 1609.344
        const val METERS_PER_FOOT = 0.3048
    }
}

class CoordinatesFormatter internal constructor() {

    /**
     * Decimal degrees with five places, "47.42110, 10.98530".
     */
    fun format(latitude: Double, longitude: Double): String =
        String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
}

class OoiFormatter private constructor(context: Context) : DateFormatter, TemperatureFormatter {

    private val context: Context = context.applicationContext ?: context
    private val locale: Locale = context.resources.configuration.locales[0]

    val distanceUnitType: DistanceUnitType = DistanceUnitType.forLocale(locale)

    override fun parse(value: String): DateText = fromMillis(parseMillis(value))

    override fun fromMillis(millis: Long): DateText = DateText(context, Date(millis), DATE_FLAGS)

    override fun of(celsius: Int): TemperatureText =
        if (distanceUnitType == DistanceUnitType.IMPERIAL) {
            TemperatureText((celsius * 9 / 5.0 + 32).roundToInt(), "°F")
        } else {
            TemperatureText(celsius, "°C")
        }

    fun build(): OoiFormatter = this

    fun dateFormatter(): DateFormatter = this

    fun getFormatter(): DateFormatter = this

    /**
     * Shows times of day where this shows dates.
     */
    fun timeFormatter(): DateFormatter = object : DateFormatter {
        override fun parse(value: String): DateText = fromMillis(parseMillis(value))

        override fun fromMillis(millis: Long): DateText = DateText(context, Date(millis), DateUtils.FORMAT_SHOW_TIME)
    }

    fun distanceFormatter(): DistanceFormatter = DistanceFormatter(distanceUnitType, locale)

    fun coordinates(): CoordinatesFormatter = CoordinatesFormatter()

    companion object {
        private const val DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR

        private val API_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
        )

        @JvmStatic
        fun create(context: Context): OoiFormatter = OoiFormatter(context)

        /**
         * The first API pattern that reads the whole text; texts without a zone are UTC.
         */
        private fun parseMillis(value: String): Long {
            for (pattern in API_PATTERNS) {
                val format = SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                    isLenient = false
                }
                try {
                    val position = java.text.ParsePosition(0)
                    val date = format.parse(value, position)
                    if (date != null && position.index == value.length) return date.time
                } catch (e: IllegalArgumentException) {
                    continue
                }
            }
            throw ParseException("Not an API date: $value", 0)
        }
    }
}
