package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

/**
 * The details of a tour, event or ski resort: the texts on where it starts and ends, what to take
 * along, safety and tips.
 */
class DetailsFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(sections(ooi))
    }

    companion object {

        private fun sections(ooi: OoiDetailed): List<Pair<Int, String?>> {
            val texts = ooi.texts ?: return emptyList()
            return listOf(R.string.edit_hint_starting_point to texts.startingPoint,
                R.string.edit_hint_destination to texts.destination,
                R.string.edit_hint_equipment to texts.equipment,
                R.string.edit_hint_safety_guidelines to texts.safetyGuidelines,
                R.string.edit_hint_tip to texts.tip)
        }

        @JvmStatic
        fun hasDetails(ooi: OoiDetailed): Boolean = sections(ooi).any { !it.second.isNullOrBlank() }

        @JvmStatic
        fun newInstance(): DetailsFragment = DetailsFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.details) }
        }
    }
}

/**
 * Adds a heading and its text for each section whose text is not blank.
 */
internal fun DetailFragment.addTextSections(sections: List<Pair<Int, String?>>) {
    for ((titleRes, text) in sections) {
        if (!text.isNullOrBlank()) {
            DeviceUtils.addTextSection(requireContext(), contentLayout(), titleRes, text)
        }
    }
}
