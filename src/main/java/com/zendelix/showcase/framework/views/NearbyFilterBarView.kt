package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.zendelix.sdk.objects.ooi.MapContentOption
import ec.DimensionUtils

/**
 * A row of chips, one per kind of content the map can show around the page's content; a tap
 * selects or deselects a kind.
 */
class NearbyFilterBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val selected = mutableSetOf<String>()

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    /**
     * Shows a chip for each option; the selection of options still offered is kept.
     */
    fun setMapContentOptions(options: List<MapContentOption>) {
        row.removeAllViews()
        selected.retainAll(options.mapNotNull { it.id }.toSet())
        val gap = DimensionUtils.dpToPx(context, 8f)
        for (option in options) {
            val chip = ChipView(context)
            chip.setText(option.title)
            chip.isSelected = option.id in selected
            chip.setOnClickListener {
                val id = option.id ?: return@setOnClickListener
                if (!selected.remove(id)) selected.add(id)
                chip.isSelected = id in selected
            }
            row.addView(chip, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                marginEnd = gap
            })
        }
        visibility = if (options.isEmpty()) GONE else VISIBLE
    }
}
