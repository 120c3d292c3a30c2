/*
 * Taps are mapped to a direction through expositionAt, and toggle flips that direction, redraws
 * the view and reports the full new set to the listener.
 */
package com.zendelix.showcase.framework.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.zendelix.sdk.objects.ooi.Exposition

/**
 * An [ExpositionView] whose directions are switched on and off by tapping their sectors.
 */
class EditExpositionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ExpositionView(context, attrs) {

    interface OnExpositionChangeListener {
        fun onExpositionsChanged(expositions: Set<Exposition>)
    }

    private var listener: OnExpositionChangeListener? = null

    init {
        isClickable = true
    }

    fun setListener(listener: OnExpositionChangeListener?) {
        this.listener = listener
    }

    /**
     * Switches [exposition] and tells the listener the new set.
     */
    fun toggle(exposition: Exposition) {
        val changed = expositions.toMutableSet()
        // remove returns false when the direction was off, so it is then added.
        if (!changed.remove(exposition)) changed.add(exposition)
        setExpositions(changed, true)
        listener?.onExpositionsChanged(changed)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Only lifting the finger toggles; a touch at the exact centre gives null and changes
            // nothing.
            expositionAt(event.x, event.y)?.let { toggle(it) }
        }
        super.onTouchEvent(event)
        // Returning true keeps the gesture's later events, ACTION_UP included, coming here even
        // where super would decline them.
        return true
    }
}
