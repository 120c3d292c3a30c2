/*
 * Stacks two child fragments: search.SearchFragment as the bar, and below it either a
 * SuggestFragment or a titled result list. This fragment listens to both. Submitted text and
 * chosen search suggestions go back into SuggestFragment.setQuery, and the loading state goes to
 * the bar. A picked place or coordinate is sent to the map through the MapInteraction received in
 * onViewCreated. A query can arrive through the arguments or through intent extras; if no
 * suggestion list exists yet, it waits in pendingQuery until the view is built.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.map.MapBoxFragment
import fe.ListConfig
import search.SuggestFragment

/**
 * The search screen: the search bar over the suggestions for its text, or over a list of results
 * ([newInstanceWithConfig]). A picked place or coordinate is shown on the map, a picked item
 * opens its page.
 */
class SearchFragment : ModuleFragment(), search.SearchFragment.Listener, SuggestFragment.Listener {

    /**
     * Set by the map callback registered in onViewCreated and cleared in onDestroyView, so it is
     * not held beyond the view.
     */
    private var mapInteraction: MapBoxFragment.MapInteraction? = null
    /**
     * Holds a query from intent extras that arrived before the suggestion list existed;
     * onViewCreated uses it once and clears it.
     */
    private var pendingQuery: String? = null
    /**
     * The container ids are generated at runtime, so they are remembered here for adding the
     * children in onViewCreated.
     */
    private var barContainerId = View.NO_ID
    private var contentContainerId = View.NO_ID

    /**
     * Looked up by tag on every access rather than cached, so it always returns the child the
     * fragment manager currently holds.
     */
    private val bar: search.SearchFragment?
        get() = childFragmentManager.findFragmentByTag(TAG_BAR) as? search.SearchFragment

    /**
     * Null when the content is a result list, so every setQuery or clear call on it is skipped in
     * that case.
     */
    private val suggestions: SuggestFragment?
        get() = childFragmentManager.findFragmentByTag(TAG_CONTENT) as? SuggestFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        val barContainer = FrameLayout(inflater.context).apply { id = View.generateViewId() }
        val contentContainer = FrameLayout(inflater.context).apply { id = View.generateViewId() }
        layout.addView(barContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A height of 0 with weight 1 makes the content fill the space left under the wrap-content
        // bar.
        layout.addView(contentContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        barContainerId = barContainer.id
        contentContainerId = contentContainer.id
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The children are added only when the bar is missing, which avoids duplicating children
        // the manager restored under their tags. commitNow makes them findable by the lines below
        // straight away.
        if (childFragmentManager.findFragmentByTag(TAG_BAR) == null) {
            val listArguments = arguments?.getBundle(ARG_LIST_CONFIG)
            val content = if (listArguments != null) {
                ListFragmentFactory.newInstance(arguments?.getString(ARG_TITLE), ListConfig.OoiListArguments(listArguments))
            } else {
                SuggestFragment.newInstance()
            }
            childFragmentManager.beginTransaction()
                .add(barContainerId, search.SearchFragment.newInstance(), TAG_BAR)
                .add(contentContainerId, content, TAG_CONTENT)
                .commitNow()
        }
        setMapInteractionListener { mapInteraction = it }
        // A pending intent query takes precedence over the argument. If handleIntentExtras
        // received "x" and the argument holds "y", "x" is searched. A null query is passed as an
        // empty string.
        val query = pendingQuery ?: arguments?.getString(ARG_QUERY)
        pendingQuery = null
        suggestions?.setQuery(query.orEmpty())
    }

    override fun onDestroyView() {
        mapInteraction = null
        super.onDestroyView()
    }

    /**
     * A search link's text ("query") is searched for.
     */
    override fun handleIntentExtras(intentData: Bundle): Boolean {
        // Extras without a query are left to the base class to handle.
        val query = intentData.getString(ARG_QUERY) ?: return super.handleIntentExtras(intentData)
        // If the suggestion list already exists, the query is applied directly; otherwise it is
        // kept for onViewCreated.
        if (suggestions != null) suggestions?.setQuery(query) else pendingQuery = query
        return true
    }

    override fun onSearchQuerySubmitted(searchFragment: search.SearchFragment?, query: String) {
        suggestions?.setQuery(query)
    }

    override fun onSearchBarAction(searchFragment: search.SearchFragment, action: search.SearchFragment.Action) {
        when (action) {
            // MENU closes the whole search screen, and CLEAR empties the suggestions; all other
            // actions are ignored.
            search.SearchFragment.Action.MENU -> closeFragment()
            search.SearchFragment.Action.CLEAR -> suggestions?.clear()
            else -> {}
        }
    }

    override fun onLoadingStateChanged(suggestFragment: SuggestFragment, busy: Boolean) {
        bar?.setBusy(busy)
    }

    override fun onOoiSuggestionSelected(suggestFragment: SuggestFragment, suggestion: OoiSuggestion) {
        // The item opens as a new screen through the navigator without closing the search, unlike
        // places and coordinates.
        navigator()?.showFragment(OoiDetailFragment.newInstanceForSuggestion(suggestion), null)
    }

    override fun onLocationSuggestionSelected(suggestFragment: SuggestFragment, suggestion: LocationSuggestion) {
        // Without a map interaction the selection is skipped, but the screen still closes.
        mapInteraction?.selectLocation(suggestion, true)
        closeFragment()
    }

    override fun onSearchSuggestionSelected(suggestFragment: SuggestFragment, suggestion: SearchSuggestion) {
        // A search suggestion does not leave the screen: its title becomes the new query, with a
        // missing title giving an empty query.
        suggestFragment.setQuery(suggestion.title.orEmpty())
    }

    override fun onCoordinateSuggestionSelected(suggestFragment: SuggestFragment, suggestion: CoordinateSuggestion) {
        mapInteraction?.selectCoordinate(suggestion, true)
        closeFragment()
    }

    override fun onEnterCoordinatesSuggestion(suggestFragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion) {
        // Coordinates are typed into the search bar: the server suggests them as coordinates.
        bar?.open()
    }

    /**
     * The factories write the argument keys, and onViewCreated and handleIntentExtras read them.
     * The tags identify the two children across recreation.
     */
    companion object {
        private const val ARG_QUERY = "query"
        private const val ARG_TITLE = "title"
        private const val ARG_LIST_CONFIG = "list_config"
        private const val TAG_BAR = "search_bar"
        private const val TAG_CONTENT = "search_content"

        /**
         * The search screen searching for [query] (null: none yet).
         */
        @JvmStatic
        fun newInstance(query: String?): SearchFragment = SearchFragment().apply {
            arguments = Bundle().apply { putString(ARG_QUERY, query) }
        }

        /**
         * The search screen over the results of the list [config], titled [title].
         */
        @JvmStatic
        fun newInstanceWithConfig(title: String?, config: ListConfig.OoiListArguments): SearchFragment = SearchFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putBundle(ARG_LIST_CONFIG, config.toBundle())
            }
        }
    }
}
