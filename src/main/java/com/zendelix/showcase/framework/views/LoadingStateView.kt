/*
 * All four children are created once and stay in the layout; setState only switches their
 * visibility and the message text, and setMessage re-runs it with the current state. The view as a
 * whole is gone in IDLE and visible in every other state.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zendelix.zugspitzregion.R

/**
 * Shows that content is loading, or that it failed with a reload button; nothing while idle.
 */
class LoadingStateView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class State {
        IDLE,
        IDLE_MESSAGE,
        BUSY,
        BUSY_MESSAGE,
        ERRONEOUS,
        ERRONEOUS_MESSAGE,
        ERRONEOUS_ICON
    }

    private val progressBar = ProgressBar(context)
    private val errorIcon = ImageView(context).apply { setImageResource(R.drawable.ic_error_24dp) }
    private val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    private val reloadButton = Button(context).apply { setText(R.string.action_try_reload) }
    private var message: CharSequence? = null
    private var shownState = State.IDLE

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(errorIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(reloadButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setState(State.IDLE)
    }

    /**
     * The JvmName annotations keep this property's accessors from clashing on the JVM with
     * getState and setState.
     */
    var state: State
        @JvmName("currentState") get() = shownState
        @JvmName("changeState") set(value) = setState(value)

    fun getState(): State = shownState

    /**
     * The message states show the message set last, or "could not load" for ERRONEOUS_MESSAGE
     * without one.
     */
    fun setState(state: State) {
        shownState = state
        val busy = state == State.BUSY || state == State.BUSY_MESSAGE
        val erroneous = state == State.ERRONEOUS || state == State.ERRONEOUS_MESSAGE || state == State.ERRONEOUS_ICON
        // ERRONEOUS counts as a message state, so it shows the same text as ERRONEOUS_MESSAGE;
        // ERRONEOUS_ICON shows the icon and reload button but no text.
        val withMessage = state == State.IDLE_MESSAGE || state == State.BUSY_MESSAGE ||
            state == State.ERRONEOUS || state == State.ERRONEOUS_MESSAGE
        progressBar.visibility = if (busy) VISIBLE else GONE
        errorIcon.visibility = if (state == State.ERRONEOUS_ICON) VISIBLE else GONE
        reloadButton.visibility = if (erroneous) VISIBLE else GONE
        // A stored message wins in any state; without one, the three error states fall back to the
        // loading error string and the others to empty text.
        messageView.text = message ?: if (erroneous) context.getString(R.string.error_loading) else ""
        // A message state with empty text keeps the text view gone; for example, BUSY_MESSAGE with
        // no message shows only the progress bar.
        messageView.visibility = if (withMessage && messageView.text.isNotEmpty()) VISIBLE else GONE
        visibility = if (state == State.IDLE) GONE else VISIBLE
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        // Reapplies the shown state so the new message appears or disappears at once.
        setState(shownState)
    }

    fun setOnReloadClickListener(listener: View.OnClickListener?) {
        reloadButton.setOnClickListener(listener)
    }
}
