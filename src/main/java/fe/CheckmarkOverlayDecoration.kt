package fe

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.zugspitzregion.R

/**
 * Draws a checkmark overlay on the items whose snippet ids are given,
 * so the adapter doesn't need to know about it.
 */
class CheckmarkOverlayDecoration(
    context: Context,
    snippetIdsWithCheckmarkOverlay: Array<String>
) : RecyclerView.ItemDecoration() {

    /**
     * Kept as passed, not copied. Each drawn item does a linear search in it.
     */
    private val snippetIds = snippetIdsWithCheckmarkOverlay
    private val checkmarkIcon =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_checked_round)
    private val overlayColor = ContextCompat.getColor(context, R.color.oa_white_half_transparent)
    private val accentColor = ContextCompat.getColor(context, R.color.progress_button_color_one)

    // Paint object used for drawing onto the canvas, and setting color.
    private val overlayPaint = Paint().apply {
        isAntiAlias = true
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // Only a SnippetAdapter is supported; with any other adapter nothing is drawn.
        val adapter: SnippetAdapter = (parent.adapter as? SnippetAdapter) ?: return

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val viewHolder = parent.getChildViewHolder(child)
            val adapterPosition = viewHolder.adapterPosition

            val snippet = adapter.getItem(adapterPosition)

            // does the snippet IDs array contain the current snippet?
            if (snippet != null && snippetIds.contains(snippet.id)) {
                // draw an overlay on the snippet
                overlayPaint.color = overlayColor
                c.drawRect(
                    child.left.toFloat(),
                    child.top.toFloat(),
                    child.right.toFloat(),
                    child.bottom.toFloat(),
                    overlayPaint
                )

                // Change the color, in order to draw the checkmark
                overlayPaint.color = accentColor
                // The filter is what tints the bitmap to the accent color.
                overlayPaint.colorFilter = LightingColorFilter(accentColor, 0)

                // Position of the checkmark, centered on the item
                val checkmarkX: Float =
                    (child.right - child.left) / 2f + child.left - checkmarkIcon.width / 2f
                // Integer division here. Example: top 0, bottom 101, icon height 24 gives 50 + 0 -
                // 12 = 38.
                val checkmarkY: Int =
                    ((child.bottom - child.top) / 2) + child.top - (checkmarkIcon.height / 2)

                // finally, draw the checkmark with the accent color
                c.drawBitmap(checkmarkIcon, checkmarkX, checkmarkY.toFloat(), overlayPaint)

                // Cleared so the next overlay rect is not filtered too.
                overlayPaint.colorFilter = null
            }
        }
    }
}
