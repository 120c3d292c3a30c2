package ec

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
}
