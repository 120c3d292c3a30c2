/*
 * Detail module that shows an object's risk description as a text section followed by its detail
 * rows, with a companion check for whether there is a description at all.
 */
package app.detail.modules

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

internal class CurrentRisksFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        if (ooi.texts != null) {
            DeviceUtils.addTextSection(requireContext(), contentLayout(), R.string.currentRisks, ooi.texts.riskDescription)
        }
        // Detail rows are added even when texts is null; only the text section depends on it.
        DeviceUtils.addDetailRows(this, contentLayout(), ooi)
    }

    // Module Factory

    companion object {

        @JvmStatic
        fun hasRiskDescription(ooi: OoiDetailed): Boolean {
            // False for missing texts and for a null or empty description.
            val text = ooi.texts?.riskDescription
            return !text.isNullOrEmpty()
        }

        @JvmStatic
        fun newInstance(): CurrentRisksFragment {
            val fragment = CurrentRisksFragment()
            val args = Bundle()
            args.putInt("module_title_id", R.string.currentRisks)
            fragment.arguments = args
            return fragment
        }
    }
}
