package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Drawables to draw over a view (click feedback), from a resource id that may be 0.
 */
object ForegroundUtils {

    @JvmStatic
    fun resolve(context: Context, resId: Int): Drawable? =
        if (resId == 0) null else ContextCompat.getDrawable(context, resId)
}
