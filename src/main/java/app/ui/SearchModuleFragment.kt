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
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import app.menu.OoiNavigator
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.showcase.map.MapAppearance
import com.zendelix.zugspitzregion.R
import search.SuggestFragment

/**
 * The map's search: a search field over the map. A search opens its results, narrowed by the
 * filter the module was opened with and, when the map shows, to the map's visible area. It is the
 * map tab's map context: the card of what is picked on the map shows under it. The field's text
 * offers suggestions under it; a picked place, coordinate or item shows its card on the map.
 */
class SearchModuleFragment : MapSnippetFragment(), SuggestFragment.Listener {

    private var suggestContainer: View? = null

    private val suggestions: SuggestFragment?
        get() = childFragmentManager.findFragmentByTag(TAG_SUGGEST) as? SuggestFragment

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
            // A tap on the field shows its suggestions: the recent searches while it is empty.
            setOnClickListener { suggestContainer?.isVisible = true; suggestions?.setQuery(text.toString()) }
            doAfterTextChanged { text ->
                suggestContainer?.isVisible = !text.isNullOrBlank()
                suggestions?.setQuery(text.toString())
            }
        }
        val suggestList = FrameLayout(context).apply { id = R.id.search_module_suggestions; setBackgroundColor(0xFFFFFFFF.toInt()); visibility = View.GONE }
        suggestContainer = suggestList
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(field); addView(suggestList) }
        val root = FrameLayout(context)
        val margin = (16 * resources.displayMetrics.density).toInt()
        // The field starts right of the map's compass (56dp wide, 16dp from the edge).
        val compassRoom = (88 * resources.displayMetrics.density).toInt()
        root.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP).apply {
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (suggestions == null) {
            childFragmentManager.beginTransaction().add(R.id.search_module_suggestions, SuggestFragment.newInstance(), TAG_SUGGEST).commitNow()
        }
    }

    override fun onDestroyView() {
        suggestContainer = null
        super.onDestroyView()
    }

    /** Back closes the open suggestions first, then the card. */
    override fun handleBackPressed(): Boolean =
        suggestContainer?.takeIf { it.isVisible }?.let { it.isVisible = false; true } ?: super.handleBackPressed()

    override fun onLoadingStateChanged(suggestFragment: SuggestFragment, busy: Boolean) {}

    override fun onOoiSuggestionSelected(suggestFragment: SuggestFragment, suggestion: OoiSuggestion) =
        picked { mapViewModel.selectOoiSuggestion(suggestion) }

    override fun onLocationSuggestionSelected(suggestFragment: SuggestFragment, suggestion: LocationSuggestion) =
        picked { mapViewModel.selectLocationSuggestion(suggestion) }

    override fun onCoordinateSuggestionSelected(suggestFragment: SuggestFragment, suggestion: CoordinateSuggestion) =
        picked { mapViewModel.selectCoordinateSuggestion(suggestion) }

    override fun onSearchSuggestionSelected(suggestFragment: SuggestFragment, suggestion: SearchSuggestion) =
        search(suggestion.title.orEmpty())

    override fun onEnterCoordinatesSuggestion(suggestFragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion) {
        // do nothing here: coordinates typed into the field are suggested as coordinates
    }

    /** The field is cleared (its suggestions close) and the picked one becomes the map's selection. */
    private fun picked(select: () -> Unit) {
        view?.findViewById<EditText>(R.id.search_module_field)?.text?.clear()
        hideKeyboard()
        select()
    }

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
        private const val TAG_SUGGEST = "map_search_suggestions"

        @JvmStatic
        fun newInstance(filter: FilterQueryX?): SearchModuleFragment = SearchModuleFragment().apply {
            arguments = Bundle().apply { filter?.let { putString(ARG_FILTER, it.asQueryString()) } }
        }
    }
}
