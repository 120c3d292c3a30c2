package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R
import detail.DetailBindable
import formatting.OoiFormatter
import knowledge.MetaActionListener
import knowledge.OoiAction

/**
 * The row of main actions at the foot of a content page (navigate, save offline, bookmark, more):
 * only the actions available for the content show, and a tap asks the page to run the action.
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
        addAction(R.string.detail_menu_start_navigation, OoiAction.START_NAVIGATION, detailed)
        addAction(R.string.detail_menu_download, OoiAction.REQUEST_DOWNLOAD, detailed)
        addAction(R.string.detail_menu_bookmark, OoiAction.BOOKMARK, detailed)
        addAction(R.string.detail_footer_more, OoiAction.SHOW_MORE_MENU, detailed)
        visibility = if (hasVisibleActions()) VISIBLE else GONE
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    /**
     * Whether the last bound content offered any action.
     */
    fun hasVisibleActions(): Boolean = childCount > 0

    private fun addAction(@StringRes title: Int, action: OoiAction, detailed: OoiDetailed) {
        if (!action.isAvailableFor(context, detailed)) return
        val button = StandardButton(context)
        button.setText(title)
        // The listener is read at click time, so one set after binding still hears the tap.
        button.setOnClickListener { listener?.requestAction(action) }
        addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
