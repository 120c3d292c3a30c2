/*
 * Puts the item's business-hours text under the opening-hours heading through addTextSections;
 * there is no companion check, so a blank text leaves the page empty.
 */
package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The opening hours of an item.
 */
class OpeningHoursFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(listOf(R.string.businessHours to ooi.texts?.businessHours))
    }

    companion object {

        @JvmStatic
        fun newInstance(): OpeningHoursFragment = OpeningHoursFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.businessHours) }
        }
    }
}
