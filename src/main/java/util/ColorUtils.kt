package util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils as CoreColorUtils

/**
 * Parses colour strings from content, resolves theme colours and compares colours.
 */
object ColorUtils {

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or the same without "#". A null or unreadable value gives
     * [defaultColor].
     */
    @JvmStatic
    @JvmOverloads
    @ColorInt
    fun parseColor(value: String?, @ColorInt defaultColor: Int = Color.BLACK): Int {
        val text = value?.trim()
        if (text.isNullOrEmpty()) {
            return defaultColor
        }
        return try {
            Color.parseColor(if (text.startsWith("#")) text else "#$text")
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }

    @JvmStatic
    @ColorInt
    fun toColor(value: String?): Int = parseColor(value)

    /**
     * The colour a theme attribute resolves to, following references to colour resources and
     * colour state lists (their default colour).
     */
    @JvmStatic
    @ColorInt
    fun resolveAttr(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) {
            context.resources.getColorStateList(value.resourceId, context.theme).defaultColor
        } else {
            value.data
        }
    }

    /**
     * True when the colour's luminance lies in the upper half.
     */
    fun @receiver:ColorInt Int.isLight(): Boolean = CoreColorUtils.calculateLuminance(this) > 0.5

    /**
     * The WCAG contrast ratio of two opaque colours, from 1 to 21.
     */
    @JvmStatic
    fun contrastRatio(@ColorInt first: Int, @ColorInt second: Int): Double =
        CoreColorUtils.calculateContrast(first, second or -0x1000000)

    /**
     * The colour with its brightness lowered by a fifth.
     */
    @JvmStatic
    @ColorInt
    fun darker(@ColorInt color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    @JvmStatic
    @ColorInt
    fun withAlpha(alpha: Int, @ColorInt color: Int): Int = CoreColorUtils.setAlphaComponent(color, alpha)
}
