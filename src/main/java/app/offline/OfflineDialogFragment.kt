package app.offline

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * Tells that the device is offline and that what was saved for offline use stays available.
 */
class OfflineDialogFragment : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.p3_offline_title)
            .setMessage(R.string.p3_offline_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance(): OfflineDialogFragment = OfflineDialogFragment()
    }
}
