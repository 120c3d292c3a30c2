/*
 * After registration, shows a screen whose continue button opens a login dialog filled with the
 * registration's data. Each of the two factories stores one kind of login: either username and
 * password, or a single sign-on provider and token. Both also store the profile-sync flag, the
 * target menu item and the title. continueToLogin reads these arguments back, builds the dialog,
 * shows it and only then closes this screen.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import app.auth.LoginBottomSheetDialog
import app.menu.NavItemType
import binding.ViewBinding
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * Welcomes a user who just registered; "continue" signs them in with the credentials (or the
 * provider's token) of the registration and closes this screen.
 */
class OnboardingLoginFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(R.layout.fragment_onboarding_login, inflater, container)
        setupToolbar(binding.findView<Toolbar>(R.id.toolbar))
        binding.findView<View>(R.id.button_onboarding_continue).setOnClickListener { continueToLogin() }
        setupRootView(binding.root)
        return binding.root
    }

    /**
     * Credentials are passed only when both username and password are present, and sign-on data
     * only when both provider and token are present. Each factory fills only one pair, so the
     * other pair comes out null. For example, after createForLogin, provider and token are unset
     * and singleSignOnData is null.
     */
    private fun continueToLogin() {
        val args = requireArguments()
        val username = args.getString(ARG_USERNAME)
        val password = args.getString(ARG_PASSWORD)
        // The untyped getSerializable is used with a safe cast, so a missing or wrongly typed
        // value gives null.
        @Suppress("DEPRECATION")
        val provider = args.getSerializable(ARG_PROVIDER) as? SingleSignOnProvider
        val token = args.getString(ARG_TOKEN)
        val dialog = LoginBottomSheetDialog.create(
            credentials = if (username != null && password != null) username to password else null,
            singleSignOnData = if (provider != null && token != null) provider to token else null,
            waitForProfileSync = args.getBoolean(ARG_WAIT_FOR_PROFILE_SYNC),
            targetMenuItem = NavItemType.fromRawValue(args.getString(ARG_TARGET_MENU_ITEM_TYPE))
        )
        // Shown by the screen's own manager, so that it stays when this screen closes.
        dialog.show(parentFragmentManager, "tag_login_screen_dialog")
        // The dialog was shown through the parent's manager just above, so closing this screen
        // afterwards does not take the dialog with it.
        closeFragment()
    }

    companion object {
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"
        private const val ARG_PROVIDER = "provider"
        private const val ARG_TOKEN = "token"
        private const val ARG_WAIT_FOR_PROFILE_SYNC = "wait_for_profile_sync"
        private const val ARG_TARGET_MENU_ITEM_TYPE = "target_menu_item_type"

        @JvmStatic
        fun createForLogin(username: String, password: String, waitForProfileSync: Boolean, targetMenuItem: NavItemType?) =
            create(waitForProfileSync, targetMenuItem) {
                putString(ARG_USERNAME, username)
                putString(ARG_PASSWORD, password)
            }

        @JvmStatic
        fun createForSingleSignOn(provider: SingleSignOnProvider, token: String, waitForProfileSync: Boolean, targetMenuItem: NavItemType?) =
            create(waitForProfileSync, targetMenuItem) {
                putSerializable(ARG_PROVIDER, provider)
                putString(ARG_TOKEN, token)
            }

        /**
         * Shared builder for both factories. The login lambda first writes the caller's credential
         * keys, then the common flag, the target's raw value (null when there is no target) and
         * the onboarding title resource.
         */
        private fun create(waitForProfileSync: Boolean, targetMenuItem: NavItemType?, login: Bundle.() -> Unit) =
            OnboardingLoginFragment().apply {
                arguments = Bundle().apply {
                    login()
                    putBoolean(ARG_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
                    putString(ARG_TARGET_MENU_ITEM_TYPE, targetMenuItem?.rawValue)
                    putInt(ARG_MODULE_TITLE_ID, R.string.onboarding_title)
                }
            }
    }
}
