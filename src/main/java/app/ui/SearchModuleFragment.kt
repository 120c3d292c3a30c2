package app.ui

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import app.menu.OoiNavigator
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.showcase.map.MapAppearance
import com.zendelix.zugspitzregion.R

/**
 * The map's search: a search field over the map. A search opens its results, narrowed by the
 * filter the module was opened with and, when the map shows, to the map's visible area. It is the
 * map tab's map context: the card of what is picked on the map shows under it.
 */
class SearchModuleFragment : MapSnippetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val field = EditText(context).apply {
            id = R.id.search_module_field
            setHint(R.string.p3_search_hint)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setBackgroundColor(0xFFFFFFFF.toInt())
            setOnEditorActionListener { view, actionId, event ->
                val submitted = actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
                if (submitted) search(view.text.toString())
                submitted
            }
        }
        val root = FrameLayout(context)
        val margin = (16 * resources.displayMetrics.density).toInt()
        // The field starts right of the map's compass (56dp wide, 16dp from the edge).
        val compassRoom = (88 * resources.displayMetrics.density).toInt()
        root.addView(field, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP).apply {
            setMargins(compassRoom, margin, margin, 0)
        })
        root.addView(com.zendelix.showcase.map.MapStatusBannerView(context).apply { id = R.id.feature_status_view },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                .apply { topMargin = 5 * margin })
        root.addView(FrameLayout(context).apply { id = R.id.map_snippets_fragment_container },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setupRootView(root)
        return root
    }

    /**
     * The map's speed dial offers the map's options; the lock button shows when the settings ask
     * for it.
     */
    override fun getMapAppearance() = MapAppearance(menuResId = R.menu.map_additional_options_speed_dial_menu, mapLockButtonEnabled = true)

    override fun isCameraPersistenceEnabled() = true

    private fun search(text: String) {
        val query = text.trim()
        if (query.isEmpty()) return
        hideKeyboard()
        val filter = FilterQueryX.builder().fillFrom(arguments?.getString(ARG_FILTER)).query(query).build()
        var interaction: com.zendelix.showcase.map.MapBoxFragment.MapInteraction? = null
        (activity as? com.zendelix.showcase.framework.BaseFragment.MapDelegate)?.setInteractionListener { interaction = it }
        navigationDelegate.navigateTo(OoiNavigator.createSearchResultsFragment(interaction, filter), null)
    }

    companion object {
        private const val ARG_FILTER = "search_filter"

        @JvmStatic
        fun newInstance(filter: FilterQueryX?): SearchModuleFragment = SearchModuleFragment().apply {
            arguments = Bundle().apply { filter?.let { putString(ARG_FILTER, it.asQueryString()) } }
        }
    }
}
