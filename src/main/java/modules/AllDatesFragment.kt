/*
 * Renders an event's dates with the shared addTextSections helper, taking them from the item's
 * business-hours text; the companion checks whether the module applies and builds it with a ready
 * title string.
 */
package modules

import android.content.Context
import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * All the dates and times at which an event takes place, as the event gives them.
 */
class AllDatesFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(listOf(R.string.allDates to ooi.texts?.businessHours))
    }

    companion object {

        /**
         * True only for an Event whose business-hours text has a non-whitespace character; null
         * texts count as blank.
         */
        @JvmStatic
        fun hasAllDates(ooi: OoiDetailed): Boolean = ooi is Event && !ooi.texts?.businessHours.isNullOrBlank()

        @JvmStatic
        fun newInstance(context: Context): AllDatesFragment = AllDatesFragment().apply {
            arguments = Bundle().apply { putString("module_title", context.getString(R.string.allDates)) }
        }
    }
}
