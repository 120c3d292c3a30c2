package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import common.OoiMenuHelper
import detail.DetailBindable
import formatting.OoiFormatter
import knowledge.MetaActionListener
import knowledge.OoiAction

/**
 * The row of main actions at the foot of a content page: the first entries of its More menu that
 * are available for the content, and More for the rest; a tap asks the page to run the action.
 */
class ActionFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), DetailBindable {

    private var listener: MetaActionListener? = null

    init {
        orientation = HORIZONTAL
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        removeAllViews()
        // Content not synchronised yet has no menu and offers no actions.
        val items = if (OoiMenuHelper.getMenuResource(context, detailed) == 0) emptyList()
        else OoiAction.moreMenuItems(context, detailed, true)
        // The page shows what the More dialog leaves to it: the first three entries and More where
        // the dialog lists the rest, all of them with four or fewer.
        items.take(if (items.size > 4) 3 else items.size)
            .forEach { addAction(it.title, OoiAction.fromMenuItemId(it.itemId)) }
        if (items.size > 4) addAction(context.getString(R.string.detail_footer_more), OoiAction.SHOW_MORE_MENU)
        visibility = if (hasVisibleActions()) VISIBLE else GONE
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    /**
     * Whether the last bound content offered any action.
     */
    fun hasVisibleActions(): Boolean = childCount > 0

    private fun addAction(title: CharSequence?, action: OoiAction) {
        val button = StandardButton(context)
        button.text = title
        // The listener is read at click time, so one set after binding still hears the tap.
        button.setOnClickListener { listener?.requestAction(action) }
        addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
