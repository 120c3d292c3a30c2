package common

import android.location.Location
import android.widget.ImageButton

/**
 * The locate-me buttons of the map: a tap hands the button's [LocateMeListener] to the screen,
 * which asks the map for the user's position.
 */
object LocationButtons {

    /**
     * Hears how the search for the user's position goes, for the button to show it.
     */
    interface LocateMeListener {
        fun onLocating()

        /**
         * [location] is null when no position is known.
         */
        fun onLocated(location: Location?)
    }

    /**
     * The screen's part of a tap: ask the map for the position, telling [listener].
     */
    fun interface OnLocateMe {
        fun onLocateMe(listener: LocateMeListener)
    }

    /**
     * On a tap, [onLocateMe] gets a listener that shows on [button] that the position is being
     * looked for, and whether it was found.
     */
    @JvmStatic
    fun bind(button: ImageButton, onLocateMe: OnLocateMe) {
        val listener = object : LocateMeListener {
            override fun onLocating() {
                button.isActivated = false
                button.alpha = 0.5f
            }

            override fun onLocated(location: Location?) {
                button.alpha = 1f
                button.isActivated = location != null
            }
        }
        button.setOnClickListener { onLocateMe.onLocateMe(listener) }
    }
}
