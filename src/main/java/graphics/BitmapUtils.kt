package graphics

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/**
 * Bitmap and view helpers.
 */
object BitmapUtils {

    /**
     * A copy of [bitmap] with every pixel painted [color], keeping its transparency.
     */
    @JvmStatic
    fun tint(bitmap: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    /**
     * The children of [viewGroup], in order.
     */
    @JvmStatic
    fun getChildren(viewGroup: ViewGroup): List<View> = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }

    /**
     * Shows [textView] as a caption: small grey text.
     */
    @JvmStatic
    fun styleCaption(textView: TextView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setTextColor(Color.GRAY)
    }

    /**
     * The activity the context of [view] wraps; null when it is none.
     */
    @JvmStatic
    fun findFragmentActivity(view: View): FragmentActivity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is FragmentActivity) return context
            context = context.baseContext
        }
        return null
    }
}
