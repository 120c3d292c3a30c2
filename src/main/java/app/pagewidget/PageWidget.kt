package app.pagewidget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zendelix.framework.views.SelectionButton
import ec.DimensionUtils

/**
 * A vertical block of a page: headers and rows appended one after the other. Subclasses add their
 * rows and remove them again from the end.
 */
open class PageWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * A bold header; the margins above and below are large when asked for, small otherwise.
     */
    fun addHeader(@StringRes textRes: Int, withTopMargin: Boolean, withBottomMargin: Boolean): TextView {
        val small = DimensionUtils.dpToPx(context, 8f)
        val big = DimensionUtils.dpToPx(context, 24f)
        val header = TextView(context).apply {
            setText(textRes)
            typeface = Typeface.DEFAULT_BOLD
        }
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = if (withTopMargin) big else small
            bottomMargin = if (withBottomMargin) big else small
        })
        return header
    }

    /**
     * A row with an icon and a count at its end.
     */
    fun addButton(@StringRes textRes: Int, @DrawableRes iconRes: Int): SelectionButton =
        addItemWithIcon(textRes, iconRes)

    /**
     * A row with only its title.
     */
    fun addItem(@StringRes textRes: Int): SelectionButton =
        SelectionButton(context).also { button ->
            button.setText(textRes)
            addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

    fun addItemWithIcon(@StringRes textRes: Int, @DrawableRes iconRes: Int): SelectionButton =
        addItem(textRes).also { it.setStartImage(iconRes) }
}
