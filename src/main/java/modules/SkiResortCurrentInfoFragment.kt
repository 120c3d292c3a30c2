/*
 * Shows a ski resort's business hours and its additional information as up to two headed sections
 * through addTextSections, which skips blank texts.
 */
package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.SkiResort

/**
 * The current state of a ski resort: its opening hours and additional information.
 */
class SkiResortCurrentInfoFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(sections(ooi))
    }

    companion object {

        private fun sections(ooi: OoiDetailed): List<Pair<Int, String?>> =
            listOf(R.string.businessHours to ooi.texts?.businessHours, R.string.currentInfos to ooi.texts?.additionalInformation)

        /**
         * Needs a SkiResort with at least one of the two texts not blank. showDetails does not
         * check the type itself, so it shows these texts for any item it is given.
         */
        @JvmStatic
        fun hasCurrentInfo(ooi: OoiDetailed): Boolean = ooi is SkiResort && sections(ooi).any { !it.second.isNullOrBlank() }

        @JvmStatic
        fun newInstance(): SkiResortCurrentInfoFragment = SkiResortCurrentInfoFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.currentInfos) }
        }
    }
}
