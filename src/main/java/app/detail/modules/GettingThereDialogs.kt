package app.detail.modules

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AlertDialogFragment

/**
 * The getting-there dialog of an item: how to travel to its point (by car, on foot, by public
 * transport). The choice is handed to a map app as directions to the point.
 */
class GettingThereDialogs private constructor() {

    /**
     * The ways of travel the dialog offers, in its order, with the travel mode a map app reads.
     */
    private val modes = listOf(R.string.getting_there_by_car_p2 to "driving",
        R.string.getting_there_on_foot_p2 to "walking",
        R.string.getting_there_public_transport_p2 to "transit")

    fun isDialogShown(fragment: Fragment, tag: String): Boolean = BaseFragment.delegateFor(fragment).isShowing(tag)

    /**
     * Shows the dialog over [fragment] under [tag]; the choice comes back to the fragment as an
     * [AlertDialogFragment.DialogClickListener] result (the index of the way of travel).
     */
    @JvmOverloads
    fun showDialog(fragment: Fragment, snippet: OoiSnippet, tag: String = TAG_MAP_DIALOG) {
        val context = fragment.requireContext()
        val dialog = AlertDialogFragment.builder()
            .title(snippet.title ?: context.getString(R.string.gettingThereAndApproaches))
            .items(modes.map { context.getString(it.first) })
            .build()
        BaseFragment.delegateFor(fragment).showFragment(dialog, tag)
    }

    /**
     * Opens directions to [snippet]'s point in a map app for the way of travel [which]; nothing
     * happens without a point, a valid choice or a map app.
     */
    fun showSelectionDialog(fragment: Fragment, snippet: OoiSnippet, which: Int) {
        val point = snippet.point ?: return
        val mode = modes.getOrNull(which)?.second ?: return
        val settings = Bundle().apply { putString("mode", mode) }
        UriIntentFactory.createMapIntent(fragment.context, point, DIRECTIONS_ZOOM, settings)?.let { fragment.startActivity(it) }
    }

    companion object {
        const val TAG_MAP_DIALOG = "map_module_getting_there_dialog"
        private const val DIRECTIONS_ZOOM = 14

        @JvmStatic
        val instance = GettingThereDialogs()
    }
}
