/*
 * Shows up to three headed texts (arrival, public transport, parking) through addTextSections,
 * which drops blank ones. One section list drives both showing the texts and the availability
 * check, so the two always agree.
 */
package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * How to get to an item: by car, by public transport and where to park.
 */
class GettingThereModuleFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(sections(ooi))
    }

    companion object {

        private fun sections(ooi: OoiDetailed): List<Pair<Int, String?>> {
            // An item without texts gives no sections, so nothing is shown and hasGettingThere is
            // false.
            val texts = ooi.texts ?: return emptyList()
            return listOf(R.string.edit_hint_getting_there to texts.gettingThere,
                R.string.edit_hint_public_transport to texts.publicTransit,
                R.string.edit_hint_parking to texts.parking)
        }

        @JvmStatic
        fun hasGettingThere(ooi: OoiDetailed): Boolean = sections(ooi).any { !it.second.isNullOrBlank() }

        @JvmStatic
        fun newInstance(): GettingThereModuleFragment = GettingThereModuleFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.gettingThere) }
        }
    }
}
