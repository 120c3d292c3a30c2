package menu

/**
 * How a screen's map state is applied: with [adjustBottom], [bottomOffset] pixels (for a bottom
 * bar over the map) are added to the state's bottom padding.
 */
open class MapStateOptions @JvmOverloads constructor(
    @JvmField val adjustBottom: Boolean = false,
    @JvmField val bottomOffset: Int = 0
)
