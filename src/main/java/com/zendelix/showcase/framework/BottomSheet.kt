package com.zendelix.showcase.framework

import android.view.View

/**
 * The sheet of the hosting activity that holds a header over the map (the snippet of the item
 * shown); the activity implements it.
 */
interface BottomSheet {

    /**
     * The header now shown over the map; null when there is none.
     */
    fun getHeaderState(): BottomSheetState?

    /**
     * Shows and hides the header's view.
     */
    class BottomSheetState(private val view: View) {
        fun show() {
            view.visibility = View.VISIBLE
        }

        fun hide() {
            view.visibility = View.GONE
        }

        fun isShowing(): Boolean = view.visibility == View.VISIBLE && view.isAttachedToWindow
    }
}
