package auth

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.menu.OoiNavigator
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * Asks for a sign-in where the app can't be used without one; the button opens the sign-in page
 * of the current screen.
 */
class LoginDialogFragment : AppDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.p3_login)
            .setMessage(R.string.p3_login_required)
            .setPositiveButton(R.string.p3_login) { _, _ ->
                val screen: BaseFragment? = navigator()?.getCurrentFragment()
                OoiNavigator.showLoginOrRegistrationPageDefault(screen)
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(): LoginDialogFragment = LoginDialogFragment()
    }
}
