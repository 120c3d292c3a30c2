package views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.showcase.framework.views.LoadingStateView
import pe.setHtmlText

/**
 * A card with a title, three columns (a line, an icon and a second line each, tapped as one), an
 * optional line of additional text and the loading state.
 */
open class ThreeColumnCardView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    protected val titleView = TextView(context)
    private val columns = LinearLayout(context)
    private val additionalTextView = TextView(context)
    private val loadingStateView = LoadingStateView(context)
    private val columnViews = List(3) { ColumnView(context) }

    val firstIcon: ImageView? get() = columnViews[0].icon
    val secondIcon: ImageView? get() = columnViews[1].icon
    val thirdIcon: ImageView? get() = columnViews[2].icon

    init {
        orientation = VERTICAL
        addView(titleView)
        columnViews.forEach { columns.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(columns)
        addView(additionalTextView)
        addView(loadingStateView)
        additionalTextView.visibility = GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * BUSY and ERRONEOUS hide the columns and show the loading state; IDLE shows the columns.
     */
    fun setProgressState(state: LoadingStateView.State) {
        loadingStateView.setState(state)
        columns.visibility = if (state == LoadingStateView.State.IDLE) VISIBLE else GONE
    }

    fun setLoadingStateOnReloadClickListener(listener: View.OnClickListener) {
        loadingStateView.setOnReloadClickListener(listener)
    }

    /**
     * Shows the text below the columns, or hides the line when [text] is null.
     */
    fun setAdditionalTextOrHide(text: String?) {
        additionalTextView.text = text
        additionalTextView.visibility = if (text == null) GONE else VISIBLE
    }

    /**
     * Fills the column at [index] (0 on the left); the second line may hold HTML.
     */
    protected fun setColumn(index: Int, top: String, bottom: String, onClick: () -> Unit) {
        columnViews[index].bind(top, bottom, onClick)
    }

    private class ColumnView(context: Context?) : LinearLayout(context) {
        val top = TextView(context)
        val icon = ImageView(context)
        val bottom = TextView(context)

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(top)
            addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(bottom)
        }

        fun bind(top: String, bottom: String, onClick: () -> Unit) {
            this.top.text = top
            this.bottom.setHtmlText(bottom)
            setOnClickListener { onClick() }
        }
    }
}
