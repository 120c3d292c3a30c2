/*
 * Lists search suggestions as tappable text rows in a scroll view, and reports the picked one, as
 * well as loading start and end, to the host listener. setQuery drives it: a blank text shows the
 * stored recent searches, and any other text asks the SDK asynchronously for up to ten content,
 * place and coordinate suggestions. The last shown list is kept in a field so a recreated view
 * shows it again. Picked suggestions other than enter-coordinates entries are added to the recent
 * searches.
 */
package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.showcase.framework.BaseFragment

/**
 * The suggestions for a search text: without a text the recent searches, else the server's
 * suggestions (content, places, coordinates). Its host (the nearest parent fragment or activity
 * that is a [Listener]) hears the one picked and when loading starts and ends.
 */
class SuggestFragment : BaseFragment() {

    interface Listener {
        fun onLoadingStateChanged(suggestFragment: SuggestFragment, busy: Boolean)

        fun onOoiSuggestionSelected(suggestFragment: SuggestFragment, suggestion: OoiSuggestion)

        fun onLocationSuggestionSelected(suggestFragment: SuggestFragment, suggestion: LocationSuggestion)

        fun onSearchSuggestionSelected(suggestFragment: SuggestFragment, suggestion: SearchSuggestion)

        fun onCoordinateSuggestionSelected(suggestFragment: SuggestFragment, suggestion: CoordinateSuggestion)

        fun onEnterCoordinatesSuggestion(suggestFragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion)
    }

    /**
     * Built lazily on the first use, which needs an attached fragment; onDestroy cancels its
     * requests.
     */
    private val client by lazy { OAX(requireContext()) }
    private var listView: LinearLayout? = null
    /**
     * The text last passed to setQuery, untrimmed; asynchronous answers compare against it to tell
     * whether they are stale.
     */
    private var query: String = ""
    private var suggestions: List<Suggestion> = emptyList()

    private val listener: Listener?
        get() = findListener(this, Listener::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context)
        list.orientation = LinearLayout.VERTICAL
        listView = list
        val scroll = ScrollView(inflater.context)
        scroll.addView(list)
        // Rebuilds the rows from the kept list, so suggestions survive a view rebuild without a
        // new request.
        showSuggestions(suggestions)
        return scroll
    }

    override fun onDestroyView() {
        listView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        client.cancel()
        super.onDestroy()
    }

    /**
     * Shows the suggestions for [query].
     */
    fun setQuery(query: String) {
        this.query = query
        // Trimmed only for the emptiness check and the request: "  " counts as empty, while the
        // untrimmed text stays the staleness key.
        val text = query.trim()
        if (text.isEmpty()) {
            // Any answer still loading is dropped now, so loading ends here.
            listener?.onLoadingStateChanged(this, false)
            showSuggestions(RecentSearchStore.getInstance(requireContext()).findSuggestions())
            return
        }
        listener?.onLoadingStateChanged(this, true)
        // Asks for at most MAX_SUGGESTIONS (10) of the three types; the callback may arrive after
        // the text has changed.
        client.search().suggest(SuggestQuery.builder().query(text)
            .types(Suggestion.Type.OOI, Suggestion.Type.LOCATION, Suggestion.Type.COORDINATE).count(MAX_SUGGESTIONS).build()).async { result ->
            // An answer for a text that was changed since is dropped.
            if (this.query != query) return@async
            listener?.onLoadingStateChanged(this, false)
            // A null result shows an empty list, and invalid suggestions are filtered out.
            showSuggestions(result.orEmpty().filter { it.isValid })
        }
    }

    /**
     * Forgets the text and shows the recent searches.
     */
    fun clear() {
        // Cancels the requests in flight before setQuery("") shows the recent searches.
        client.cancel()
        setQuery("")
    }

    private fun showSuggestions(suggestions: List<Suggestion>) {
        this.suggestions = suggestions
        // Without a view the list is only stored, for onCreateView to show later.
        val list = listView ?: return
        list.removeAllViews()
        suggestions.forEach { suggestion ->
            val row = TextView(list.context)
            row.text = suggestion.title
            // 12dp converted to pixels: at density 2.0 the padding is 24 px on each side.
            val padding = (12 * resources.displayMetrics.density).toInt()
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener { select(suggestion) }
            list.addView(row)
        }
    }

    private fun select(suggestion: Suggestion) {
        // With no host listener the tap is ignored and nothing is recorded as recent.
        val listener = listener ?: return
        when (suggestion) {
            is OoiSuggestion -> listener.onOoiSuggestionSelected(this, suggestion)
            is LocationSuggestion -> listener.onLocationSuggestionSelected(this, suggestion)
            is CoordinateSuggestion -> listener.onCoordinateSuggestionSelected(this, suggestion)
            is EnterCoordinatesSuggestion -> listener.onEnterCoordinatesSuggestion(this, suggestion)
            is SearchSuggestion -> listener.onSearchSuggestionSelected(this, suggestion)
            // Recent searches are stored as plain suggestions: they are searched for again.
            else -> listener.onSearchSuggestionSelected(this, SearchSuggestion(suggestion.title))
        }
        // Entries that open coordinate input are not saved; every other pick, re-picked recent
        // ones included, goes to the recent searches store.
        if (suggestion !is EnterCoordinatesSuggestion) {
            RecentSearchStore.getInstance(requireContext()).addSuggestion(suggestion)
        }
    }

    companion object {
        private const val MAX_SUGGESTIONS = 10

        @JvmStatic
        fun newInstance(): SuggestFragment = SuggestFragment()
    }
}
