package widgets

import com.zendelix.framework.views.rangebar.RangeBar

/**
 * Told when the thumbs of a [RangeBar] moved, with the tick indices they stand at.
 */
interface OnRangeBarChangeListener {
    fun onRangeChanged(rangeBar: RangeBar?, startThumb: Int, endThumb: Int)
}
