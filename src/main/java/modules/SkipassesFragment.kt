/*
 * Shows the resort's terms under the ski-passes heading through addTextSections. Its title is
 * stored as a resolved string under module_title, not as a resource id.
 */
package modules

import android.content.Context
import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.SkiResort

/**
 * The ski passes of a ski resort: the terms the resort gives for them.
 */
class SkipassesFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        addTextSections(listOf(R.string.skipasses to ooi.texts?.terms))
    }

    companion object {

        /**
         * True only for a SkiResort whose terms have a non-whitespace character.
         */
        @JvmStatic
        fun hasSkipasses(ooi: OoiDetailed): Boolean = ooi is SkiResort && !ooi.texts?.terms.isNullOrBlank()

        @JvmStatic
        fun newInstance(context: Context): SkipassesFragment = SkipassesFragment().apply {
            arguments = Bundle().apply { putString("module_title", context.getString(R.string.skipasses)) }
        }
    }
}
