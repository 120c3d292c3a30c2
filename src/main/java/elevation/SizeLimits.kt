package elevation

/**
 * The largest area, in metres, that one elevation request may span.
 */
interface SizeLimits {

    fun getMaxWidth(): Int

    fun getMaxHeight(): Int
}
