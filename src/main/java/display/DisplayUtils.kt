package display

import android.content.Context

/**
 * Sizes of the device's display.
 */
object DisplayUtils {

    /**
     * The display's width and height in pixels, in that order.
     */
    @JvmStatic
    fun displaySize(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
