package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stand-in for an ad banner (the ad service is not part of this build): a place in the layout
 * that shows nothing and takes no room.
 */
class AdMobView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }
}
