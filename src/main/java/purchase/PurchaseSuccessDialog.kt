/*
 * Shows a one-button alert confirming a completed purchase; callers create it through newInstance,
 * and it holds no state or arguments.
 */
package purchase

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * Thanks the user once a Pro membership was bought.
 */
class PurchaseSuccessDialog : AppDialogFragment() {

    /**
     * OK gets a null listener, so tapping it only dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.alert_purchase_complete)
            .setMessage(R.string.p3_purchase_success_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance(): PurchaseSuccessDialog = PurchaseSuccessDialog()
    }
}
