package icons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.zendelix.sdk.GlideRequests
import kotlin.math.max

/**
 * Draws the icon of an avalanche danger: a square in the colour of the level with its number. With
 * an altitude limit and two different levels, the upper half shows the level above the limit and
 * the lower half the level below it.
 */
object DangerIconLoader {

    private const val SIZE = 96

    // The colours of the European avalanche danger scale, levels 1 to 5; others are grey.
    private val LEVEL_COLOURS = intArrayOf(0xFFCCFF66.toInt(), 0xFFFFFF00.toInt(), 0xFFFF9900.toInt(), 0xFFFF0000.toInt(), 0xFF990000.toInt())

    @JvmStatic
    fun loadDangerIcon(context: Context?, glide: GlideRequests, bottom: Int, top: Int, altitude: Int?): RequestBuilder<Drawable> {
        val bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (altitude != null && bottom != top) {
            drawLevel(canvas, top, 0f, SIZE / 2f)
            drawLevel(canvas, bottom, SIZE / 2f, SIZE.toFloat())
        } else {
            drawLevel(canvas, max(bottom, top), 0f, SIZE.toFloat())
        }
        return glide.asDrawable().load(BitmapDrawable(context?.resources, bitmap))
    }

    private fun drawLevel(canvas: Canvas, level: Int, from: Float, to: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = LEVEL_COLOURS.getOrElse(level - 1) { Color.GRAY } }
        canvas.drawRect(0f, from, SIZE.toFloat(), to, paint)
        paint.color = if (level in 1..3) Color.BLACK else Color.WHITE
        paint.textSize = (to - from) * 0.6f
        paint.textAlign = Paint.Align.CENTER
        val text = if (level in 1..5) level.toString() else "?"
        canvas.drawText(text, SIZE / 2f, (from + to) / 2f - (paint.descent() + paint.ascent()) / 2f, paint)
    }
}
