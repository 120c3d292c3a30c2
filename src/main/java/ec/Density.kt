package ec

import android.content.Context

/**
 * Screen density classes as asset files name them: the suffix tells which scaled copy of a file
 * is meant (none for the base size).
 */
enum class Density(private val suffix: String) {
    MDPI(""),
    HDPI("@1.5x"),
    XHDPI("@2x"),
    XXHDPI("@3x"),
    XXXHDPI("@4x");

    fun fileSuffix(): String = suffix

    companion object {
        /**
         * The class of the screen's density: the largest one not above it.
         */
        @JvmStatic
        fun of(context: Context): Density {
            val density = context.resources.displayMetrics.density
            return when {
                density >= 4f -> XXXHDPI
                density >= 3f -> XXHDPI
                density >= 2f -> XHDPI
                density >= 1.5f -> HDPI
                else -> MDPI
            }
        }
    }
}
