/*
 * Shows a book's title and year as info rows, taking both from the fragment's arguments rather
 * than from the item. It then adds the item's long text as a description, but only when the item
 * itself is a Literature.
 */
package modules

import android.content.Context
import android.os.Bundle
import app.detail.modules.DetailFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import util.DeviceUtils

/**
 * A book about the item: its title and year of publication, then the book's description when the
 * item is the book itself.
 */
class LiteratureFragment : DetailFragment() {

    override fun showDetails(ooi: OoiDetailed) {
        val args = requireArguments()
        // A missing or whitespace-only title gets no row; the year below follows the same rule.
        args.getString(ARG_TITLE)?.takeIf { it.isNotBlank() }?.let {
            DeviceUtils.addInfoRow(requireContext(), contentLayout(), R.string.title, it)
        }
        args.getString(ARG_YEAR)?.takeIf { it.isNotBlank() }?.let {
            DeviceUtils.addInfoRow(requireContext(), contentLayout(), R.string.year, it)
        }
        // For any other item only the rows from the arguments appear, so with no title or year the
        // page stays empty.
        if (ooi is Literature) {
            addTextSections(listOf(R.string.description to ooi.texts?.long))
        }
    }

    companion object {
        private const val ARG_TITLE = "literature_title"
        private const val ARG_YEAR = "literature_year"

        @JvmStatic
        fun hasLiterature(ooi: OoiDetailed): Boolean = ooi is Literature

        @JvmStatic
        fun newInstance(context: Context, title: String?, year: String?): LiteratureFragment = LiteratureFragment().apply {
            arguments = Bundle().apply {
                putString("module_title", context.getString(R.string.literature))
                putString(ARG_TITLE, title)
                putString(ARG_YEAR, year)
            }
        }
    }
}
