package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import detail.DetailBindable
import ec.DimensionUtils
import formatting.OoiFormatter
import knowledge.MetaActionListener

/**
 * The content's category (for example "Hiking trail") under the header image. While the page is
 * dragged over the map, it fades with the page.
 */
class CategoryInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), DetailBindable {

    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = DimensionUtils.dpToPx(context, 16f)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(title)
        visibility = GONE
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        val name = detailed.category?.title
        title.text = name
        visibility = if (name.isNullOrBlank()) GONE else VISIBLE
    }

    override fun setActionListener(listener: MetaActionListener) {
    }

    /**
     * Follows the page's drawer: the more the page is expanded (expandFactor 1), the more the
     * category shows.
     */
    fun updateDrawerState(handle: Int, expandFactor: Float, offset: Float, orientation: Int) {
        alpha = expandFactor.coerceIn(0f, 1f)
    }
}
