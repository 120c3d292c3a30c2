package deeplink

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.deeplink.GpxExporter
import app.detail.modules.DetailFragment
import app.viewmodel.GpxTransferViewModel
import com.zendelix.sdk.api.sync.ToursRepository
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * Asks whether to export the item of the hosting detail page as a GPX file. On yes the page's
 * [GpxTransferViewModel] writes the file, which is handed to the page (a [GpxExporter.Listener])
 * to share.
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
        // The page owns the view model, whose export is kept for its one item.
        val page = listener as? Fragment ?: return
        val export = ViewModelProvider(page).get(GpxTransferViewModel::class.java).exportGpx(ooi.id, ooi.type, ooi.title)
        export.observe(page, object : Observer<ToursRepository.GPXExport> {
            override fun onChanged(result: ToursRepository.GPXExport?) {
                export.removeObserver(this)
                listener.onGpxExported(GpxExporter(), result?.file)
            }
        })
    }

    companion object {
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun create(ooi: OoiDetailed): GpxExportDialog = GpxExportDialog().apply {
            arguments = Bundle().apply { putString(ARG_TITLE, ooi.title) }
        }
    }
}
