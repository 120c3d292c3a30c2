package com.zendelix.showcase.map

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.zendelix.zugspitzregion.R

/**
 * What the locate button shows: no known position, a known position, or the map following it.
 */
enum class LocateButtonState(@DrawableRes val iconRes: Int, @ColorRes val tintRes: Int, val isTinted: Boolean) {
    NO_LOCATION(R.drawable.ic_location_off_p2, 0, false),
    LOCATED(R.drawable.ic_location_p2, 0, false),
    FOLLOWING(R.drawable.ic_location_p2, R.color.customer_colors__group_a, true);

    companion object {
        @JvmStatic
        fun of(mode: TrackingMode, located: Boolean): LocateButtonState = when {
            !located -> NO_LOCATION
            mode == TrackingMode.NONE -> LOCATED
            else -> FOLLOWING
        }
    }
}
