/*
 * Collects label and value pairs from a facility's signpost, with the pole's values first and
 * reachability last. It then adds an info row for each value that is not blank. Null values are
 * kept in the list and filtered only at the end, not checked one by one.
 */
package modules

import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

/**
 * The signpost of a facility: its pole (type, size, mounting, footing) and how it can be reached.
 */
class SignpostFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        // Anything that is not a Facility, or has no signpost info, leaves the page empty.
        val signpost = (ooi as? Facility)?.signpostInfo ?: return
        val context = requireContext()
        val rows = mutableListOf<Pair<Int, String?>>()
        signpost.pole?.let { pole ->
            rows += R.string.pole_type to pole.poleType?.title
            // A size of zero or less becomes null and gets no row; a positive number is shown by
            // its toString, with no unit.
            rows += R.string.pole_diameter to pole.diameter.takeIf { it > 0 }?.toString()
            rows += R.string.pole_length to pole.length.takeIf { it > 0 }?.toString()
            rows += R.string.pole_mounting to pole.mountingType?.title
            rows += R.string.pole_footing to pole.footingType?.title
        }
        // Reachability is listed even when the signpost has no pole.
        rows += R.string.reachability to signpost.reachabilityType?.title
        for ((labelRes, value) in rows) {
            if (!value.isNullOrBlank()) {
                DeviceUtils.addInfoRow(context, contentLayout(), labelRes, value)
            }
        }
    }

    companion object {

        @JvmStatic
        fun hasSignpost(ooi: OoiDetailed): Boolean = (ooi as? Facility)?.signpostInfo != null

        /**
         * The signpost page of [ooi], titled with the signpost's name.
         */
        @JvmStatic
        fun newInstance(ooi: OoiDetailed): SignpostFragment = SignpostFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", R.string.facility_signpost)
                ooi.title?.let { putString("module_title", it) }
            }
        }
    }
}
