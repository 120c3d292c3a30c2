package layouts

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zendelix.framework.views.SelectionButton

/**
 * A vertical list of selection buttons that subclasses fill with [createButton]. Other children
 * (headers, dividers) may sit between the buttons.
 */
open class SelectionButtonsLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * Adds a button with the given title at the end and answers it, for the caller to set its
     * click listener.
     */
    protected fun createButton(text: String): SelectionButton {
        val button = SelectionButton(context)
        button.setText(text)
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return button
    }

    /**
     * Removes the buttons at [index] and after it; the other children stay.
     */
    protected fun removeButtonsFrom(index: Int) {
        for (i in childCount - 1 downTo index.coerceAtLeast(0)) {
            if (getChildAt(i) is SelectionButton) {
                removeViewAt(i)
            }
        }
    }
}
