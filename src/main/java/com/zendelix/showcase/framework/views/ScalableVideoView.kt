package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A video view that fills its bounds with the video, cropping what does not fit, as a background.
 */
class ScalableVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }
}
