package ec

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/**
 * Converts density-independent sizes to pixels and reads the system bar sizes.
 */
object DimensionUtils {

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Rounded to the nearest pixel.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = Math.round(dpToPxFloat(context, dp))

    @JvmStatic
    fun toPx(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun convertDimension(context: Context, dp: Float): Float = dpToPxFloat(context, dp)

    @JvmStatic
    fun screenWidthDp(activity: Activity): Int = activity.resources.configuration.screenWidthDp

    /**
     * The height the system reserves for the status bar, 0 when the platform names none.
     */
    @JvmStatic
    fun statusBarHeight(context: Context): Int = systemDimension(context, "status_bar_height")

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = statusBarHeight(context)

    @JvmStatic
    fun navigationBarHeight(context: Context?): Int =
        if (context == null) 0 else systemDimension(context, "navigation_bar_height")

    /**
     * The app's bottom navigation bar is 56dp high.
     */
    @JvmStatic
    fun bottomNavigationHeight(context: Context): Int = dpToPx(context, 56f)

    @JvmStatic
    fun getBottomBarHeight(context: Context): Int = bottomNavigationHeight(context)

    private fun systemDimension(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

fun Context.dpToPx(dp: Float): Float = DimensionUtils.dpToPxFloat(this, dp)

fun Context.dpToPxInt(dp: Float): Int = DimensionUtils.dpToPx(this, dp)
