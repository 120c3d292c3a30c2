package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.cardview.widget.CardView

/**
 * A card with a row of action buttons; each button carries a tag that is handed to the
 * [ActionListener] when it is tapped.
 */
class ToolsCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CardView(context, attrs) {

    fun interface ActionListener {
        fun onToolActionClick(tag: String)
    }

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var actionListener: ActionListener? = null

    init {
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    fun clearActions() {
        row.removeAllViews()
    }

    /**
     * Adds a button labelled [text] that reports [tag].
     */
    fun addAction(text: CharSequence, tag: String) {
        val button = Button(context).apply {
            this.text = text
            this.tag = tag
            setOnClickListener { actionListener?.onToolActionClick(tag) }
        }
        row.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }

    fun getActionTags(): List<String> = (0 until row.childCount).mapNotNull { row.getChildAt(it).tag as? String }
}
