/*
 * Shows the item's directions as one headed section through addTextSections. hasRoadbook is true
 * for any item type whose directions have a non-whitespace character, and null texts count as
 * blank.
 */
package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The directions of a tour, step by step.
 */
class RoadbookFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(listOf(R.string.directions to ooi.texts?.directions))
    }

    companion object {

        @JvmStatic
        fun hasRoadbook(ooi: OoiDetailed): Boolean = !ooi.texts?.directions.isNullOrBlank()

        @JvmStatic
        fun newInstance(): RoadbookFragment = RoadbookFragment().apply {
            arguments = Bundle().apply { putInt("module_title_id", R.string.directions) }
        }
    }
}
