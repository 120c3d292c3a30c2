package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

/**
 * What is currently worth knowing about a tour or track: its additional information, with the day
 * it was last changed.
 */
class CurrentInformationFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(listOf(R.string.currentInfos to ooi.texts?.additionalInformation))
        DeviceUtils.addDetailRows(this, contentLayout(), ooi)
    }

    companion object {

        @JvmStatic
        fun hasCurrentInformation(ooi: OoiDetailed): Boolean = !ooi.texts?.additionalInformation.isNullOrBlank()

        @JvmStatic
        fun newInstance(): CurrentInformationFragment = CurrentInformationFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.currentInfos) }
        }
    }
}
