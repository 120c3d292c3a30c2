package com.zendelix.showcase.map

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment
import app.menu.OoiNavigator
import com.zendelix.showcase.framework.MapBaseFragment
import fe.ListConfig
import mapdata.MapBounds

/**
 * The cards of the snippets a map screen offers, side by side under the map; one of them is the
 * shown (selected) one. The host (a [Listener]) shows and hides this fragment and hears which
 * snippet is shown.
 */
class MapSnippetListFragment : BaseFragment() {

    interface Listener {
        fun onSnippetFragmentClosed(fragment: MapSnippetListFragment, snippet: OoiSnippet, closedByTap: Boolean)

        fun onSnippetFragmentAttached(fragment: MapSnippetListFragment, snippet: OoiSnippet)

        fun onSnippetChanged(fragment: MapSnippetListFragment, snippet: OoiSnippet)
    }

    private var snippets: List<OoiSnippet> = emptyList()
    private var current: OoiSnippet? = null
    private var cardsView: LinearLayout? = null
    private var actionsView: LinearLayout? = null

    private val listener: Listener?
        get() = findListener(this, Listener::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val cards = LinearLayout(inflater.context)
        cards.orientation = LinearLayout.HORIZONTAL
        cardsView = cards
        val scroll = HorizontalScrollView(inflater.context)
        scroll.setBackgroundColor(Color.WHITE)
        scroll.addView(cards)
        // Under the cards, the host's actions for the shown snippet.
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(scroll)
        actionsView = LinearLayout(inflater.context).also { layout.addView(it) }
        showCards()
        return layout
    }

    override fun onDestroyView() {
        cardsView = null
        actionsView = null
        super.onDestroyView()
    }

    fun currentSnippet(): OoiSnippet? = current

    /**
     * The snippets offered (null: none); the shown one stays while it is among them.
     */
    fun setSnippets(snippets: List<OoiSnippet>?) {
        this.snippets = snippets.orEmpty()
        showCards()
    }

    /**
     * The snippets at one point of the map, the first of them shown.
     */
    fun setSnippetsAtPoint(snippets: List<OoiSnippet>) {
        setSnippets(snippets)
        snippets.firstOrNull()?.let { showSnippet(it, false) }
    }

    /**
     * Shows [snippet]'s card; false when it is not among the snippets offered.
     */
    fun tryShowSnippet(snippet: OoiSnippet, zoomToBounds: Boolean): Boolean {
        if (snippets.none { it.id == snippet.id }) return false
        return showSnippet(snippet, zoomToBounds)
    }

    /**
     * Shows [snippet]'s card; the host shows this fragment. With [zoomToBounds] the map moves to
     * it. False when the fragment can't show it now or it is not among the snippets offered (the
     * host then makes it the map's selection).
     */
    fun showSnippet(snippet: OoiSnippet, zoomToBounds: Boolean): Boolean {
        if (!isAdded || isStateSaved || snippets.none { it.id == snippet.id }) return false
        if (zoomToBounds) MapBounds.fromSnippet(snippet)?.let { box ->
            (parentFragment as? MapBaseFragment)?.runWhenMapReady { it.zoomToBbox(box, true, ZOOM_MAX) }
        }
        val changed = current?.id != snippet.id
        current = snippet
        showCards()
        listener?.onSnippetFragmentAttached(this, snippet)
        if (changed) listener?.onSnippetChanged(this, snippet)
        return true
    }

    fun clearSelection() {
        current = null
        showCards()
    }

    /**
     * Closes the shown card; [byTap] when the user closed it.
     */
    fun hide(byTap: Boolean) {
        val snippet = current ?: return
        current = null
        showCards()
        listener?.onSnippetFragmentClosed(this, snippet, byTap)
    }

    private fun showCards() {
        val cards = cardsView ?: return
        cards.removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        snippets.forEach { snippet ->
            val card = LinearLayout(cards.context)
            card.orientation = LinearLayout.VERTICAL
            // A point's card also gives its other written forms and its height.
            listOfNotNull(snippet.title, snippet.teaserText, snippet.point?.takeIf { it.hasAltitude() }?.let { "${it.altitude.toInt()} m" })
                .forEach { line -> card.addView(TextView(cards.context).apply { text = line }) }
            card.setPadding(padding, padding, padding, padding)
            card.isSelected = snippet.id == current?.id
            (card.getChildAt(0) as? TextView)?.setTypeface(null, if (card.isSelected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
            card.setOnClickListener { if (snippet.id == current?.id) OoiNavigator.openSnippet(this, snippet, null) else showSnippet(snippet, true) }
            card.setOnLongClickListener { hide(true); true }
            cards.addView(card)
        }
        val actions = actionsView ?: return
        actions.removeAllViews()
        val mapFragment = (activity as? com.zendelix.showcase.MainActivity)?.mapFragment ?: return
        current?.let { (parentFragment as? MapBaseFragment.MapHooks)?.buildSnippetActionView(mapFragment, it) }?.let { actions.addView(it) }
    }

    companion object {
        private const val CARD_HEIGHT_DP = 120
        private const val ZOOM_MAX = 13.0

        @JvmStatic
        fun newInstance(config: ListConfig.OoiListArguments): MapSnippetListFragment =
            MapSnippetListFragment().apply { arguments = config.toBundle() }

        /**
         * The map's padding under the cards, in pixels.
         */
        @JvmStatic
        fun paddingFor(context: Context?): Int =
            context?.let { (CARD_HEIGHT_DP * it.resources.displayMetrics.density).toInt() } ?: 0
    }
}
