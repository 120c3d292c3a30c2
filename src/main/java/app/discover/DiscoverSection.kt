/*
 * Draws a section of a project page: a title plus one button for each DiscoverAction, built once
 * in the constructor. render fills and shows or hides the parts for a page. attachTo sets where
 * taps go. A tap hands its action to the listener, which decides what to do with it.
 */
package app.discover

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import formatting.OoiFormatter

/**
 * A section of the discover page: the page's title and its actions (all highlights, the map, the
 * search). Taps go to the fragment it is attached to, when that is a [DiscoverActionListener].
 */
class DiscoverSection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f) }
    /**
     * associateWith keeps the order of values(), so the buttons are added in enum order: featured,
     * map, search.
     */
    private val buttons = DiscoverAction.values().associateWith { action ->
        Button(context).apply { text = context.getString(labelOf(action)) }
    }
    private var listener: DiscoverActionListener? = null

    init {
        orientation = VERTICAL
        addView(title)
        buttons.forEach { (action, button) ->
            addView(button)
            // The listener is read when the tap happens, so attachTo may come after init; while it
            // is null, taps do nothing.
            button.setOnClickListener { listener?.onDiscoverAction(action) }
        }
    }

    fun render(oax: OAX, formatter: OoiFormatter, page: ProjectPage) {
        title.text = page.title
        // A null or empty title hides the title view instead of leaving a blank line.
        title.isVisible = !page.title.isNullOrEmpty()
        // The featured button hides when the page has no featured items, null included; the map
        // and search buttons stay visible.
        buttons[DiscoverAction.SHOW_FEATURED]?.isVisible = page.featured.orEmpty().isNotEmpty()
    }

    fun attachTo(fragment: BaseFragment) {
        // A fragment that is not a DiscoverActionListener sets the listener to null, so from then
        // on taps are dropped.
        listener = fragment as? DiscoverActionListener
    }

    private companion object {
        fun labelOf(action: DiscoverAction): Int = when (action) {
            DiscoverAction.SHOW_FEATURED -> R.string.discover_show_featured
            DiscoverAction.SHOW_MAP -> R.string.discover_show_map
            DiscoverAction.SEARCH -> R.string.discover_search
        }
    }
}
