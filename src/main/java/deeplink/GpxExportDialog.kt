package deeplink

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.deeplink.GpxExporter
import app.detail.modules.DetailFragment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * Asks whether to export the item of the hosting detail page as a GPX file. On yes the file is
 * written and handed to the page (a [GpxExporter.Listener]), which shares it.
 */
class GpxExportDialog : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.detail_menu_export_gpx)
            .setMessage(arguments?.getString(ARG_TITLE))
            .setPositiveButton(R.string.share) { _, _ -> export() }
            .setNegativeButton(R.string.cancel, null)
            .create()

    private fun export() {
        val listener = BaseFragment.findListener(this, GpxExporter.Listener::class.java) ?: return
        val ooi = BaseFragment.findListener(this, DetailFragment.Listener::class.java)?.getOoiDetailed() ?: return
        GpxExporter(requireContext()).export(ooi, listener)
    }

    companion object {
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun create(ooi: OoiDetailed): GpxExportDialog = GpxExportDialog().apply {
            arguments = Bundle().apply { putString(ARG_TITLE, ooi.title) }
        }
    }
}
