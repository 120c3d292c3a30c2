/*
 * Stacks its children vertically, tracks the first EditText added and appends a counter line after
 * it. A text watcher and both setters call updateCounter, so the count follows each edit, and the
 * line is shown only while isCounterEnabled is true.
 */
package com.zendelix.framework.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Holds a text field and, when the counter is on, shows below it how many characters it holds
 * of the most it may ("12/200").
 */
class FloatingLabelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val counter = TextView(context).apply {
        gravity = Gravity.END
        visibility = View.GONE
    }

    /**
     * Only the first EditText is tracked; any later one is added as a plain child.
     */
    private var editText: EditText? = null

    private var counterMaxLength = 0

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = updateCounter()
    }

    var isCounterEnabled: Boolean = false
        set(value) {
            field = value
            counter.visibility = if (value) View.VISIBLE else View.GONE
            updateCounter()
        }

    init {
        orientation = VERTICAL
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        if (child is EditText && editText == null) {
            editText = child
            child.addTextChangedListener(watcher)
            if (counter.parent == null) {
                // Calls super so this override does not run again for the counter; index -1 puts
                // it at the end, after the children added so far.
                super.addView(counter, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun setCounterMaxLength(maxLength: Int) {
        counterMaxLength = maxLength
        updateCounter()
    }

    private fun updateCounter() {
        val length = editText?.text?.length ?: 0
        // With a maximum of 200 and 12 characters the text reads "12/200"; a maximum of 0 or less
        // shows just "12".
        counter.text = if (counterMaxLength > 0) "$length/$counterMaxLength" else length.toString()
    }
}
