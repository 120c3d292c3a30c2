package app.units

import java.util.Locale

/**
 * The units distances, heights and temperatures are shown in.
 */
enum class DistanceUnitType {
    METRIC,
    IMPERIAL;

    companion object {
        /**
         * Imperial for the countries that use miles and degrees Fahrenheit, metric elsewhere.
         */
        @JvmStatic
        fun forLocale(locale: Locale): DistanceUnitType =
            if (locale.country in setOf("US", "LR", "MM")) IMPERIAL else METRIC
    }
}
