/*
 * Hosts the login flow in a dialog that stacks an email form and, when a resource flag and the
 * arguments allow it, a single-sign-on screen in one container. Each credential or token login
 * runs in a view-less LoginFragment added under a fixed tag. The child screens call back through
 * the three listener interfaces. onLoginFinished removes that worker, clears the busy state and
 * posts handleLoginResult, which chooses an error dialog, a navigation or the merge continuation
 * from the LoginResult. The arguments written by create drive direct logins on first creation, the
 * close button, post-login navigation and the merge flow, whose result also arrives through
 * onActivityResult.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.zugspitzregion.R.id as ViewIds
import com.zendelix.zugspitzregion.R.layout as Layouts

import app.ui.ActivationFragment
import app.ui.PasswordResetFragment
import app.ui.SignInFragment
import app.ui.ViewrangerMergeFragment

import binding.ViewBinding

import util.DeviceUtils

import dialogs.AlertDialogFragment
import dialogs.BaseDialogFragment

import app.menu.NavItemType

import network.NetworkUtils

import utils.FragmentUtils

/**
 * Acts both as the container of the login child screens and as the listener for all of them, so
 * every step of the flow returns here before the dialog dismisses itself or navigates elsewhere.
 */
@Suppress("MemberVisibilityCanBePrivate")
class LoginBottomSheetDialog :
        BaseDialogFragment(),
        LoginEmailFragment.LoginListener,
        SingleSignOnFragment.SingleSignOnListener,
        LoginFragment.LoginListener {

    // Notified once a login attempt has finished.
    @BaseFragment.Listener var listener: LoginFragment.LoginListener? = null
    /**
     * Null until onCreateView runs; setLoadingState uses safe calls, so it can run before the
     * views exist without failing.
     */
    private var loadingView: LoadingStateView? = null
    /**
     * Made INVISIBLE while busy rather than GONE, so the sheet keeps its size while the spinner
     * shows.
     */
    private var contentContainer: ViewGroup? = null
    /**
     * Set from the arguments in onCreateView and replaced by a successful merge activity result;
     * when non-null after a successful login, the merge continues and the usual navigation is
     * skipped.
     */
    private var viewrangerToken: String? = null

    /**
     * Child screens are added only when no email screen is registered yet, because after
     * recreation the child fragment manager restores them itself and adding them again would
     * duplicate them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(Layouts.fragment_login_bottom_sheet_dialog, inflater, container)
        // Passes null as the first argument, together with this fragment, to the view tracker.
        AnalyticsTracker.trackFragmentView(null, this)
        loadingView = binding.findView(ViewIds.loading_state)
        contentContainer = binding.findView(ViewIds.content_container)

        val headerImageView: ImageView = binding.findView(ViewIds.login_community_header)
        // On small screens the header image is removed from layout to leave room for the form.
        if (DeviceUtils.isSmallScreen(requireContext())) {
            headerImageView.visibility = View.GONE
        }

        val closeButton: View? = binding.findView(ViewIds.button_close)
        closeButton?.let {
            // Shown only when the argument is explicitly true; missing arguments or a missing key
            // both give false and hide the button.
            val visible = arguments?.getBoolean(KEY_SHOW_CLOSE_BUTTON, false) == true
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // Safe call, so a layout variant without a close button still inflates and works.
        closeButton?.setOnClickListener(this::dismissOnClick)

        viewrangerToken = arguments?.getString(KEY_VIEWRANGER_MERGE_TOKEN)
        // The tag lookup is the marker for whether the child screens already exist in this dialog.
        val loginEmailFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOGIN_EMAIL)
        if (loginEmailFragment == null) {
            // The safe cast yields null when no intent was passed, and the children then start
            // without a merge intent.
            val viewrangerIntent = arguments?.getParcelable<Intent>(KEY_LOGIN_MERGE_VIEWRANGER_ACCOUNT_INTENT) as? Intent
            childFragmentManager.beginTransaction().apply {
                val emailFragment =
                        LoginEmailFragment.factory.newInstance(
                                viewrangerIntent = viewrangerIntent,
                                viewrangerMergeToken = viewrangerToken
                        )
                add(ViewIds.fragment_container, emailFragment, FRAGMENT_TAG_LOGIN_EMAIL)
                // The single-sign-on screen is added only when the resource flag is true and the
                // force-email argument reads false. Bundle.getBoolean returns false for an absent
                // key, so create(forceEmailLogin = null) still shows it. With null arguments the
                // comparison is null == false, which is false, so only the email form appears.
                if (resources.getBoolean(R.bool.community__single_sign_on__enabled) && arguments?.getBoolean(KEY_FORCE_EMAIL_LOGIN) == false) {
                    // The email form is added but hidden, so onEmailLogin can reveal it later
                    // without building a new instance.
                    hide(emailFragment)
                    val singleSignOnFragment =
                            SingleSignOnFragment.factory.newInstance(
                                    viewrangerIntent = viewrangerIntent,
                                    viewrangerMergeToken = viewrangerToken
                            )
                    add(ViewIds.fragment_container, singleSignOnFragment, FRAGMENT_TAG_LOGIN_SINGLE_SIGN_ON)
                }
                // The transaction is dropped when the dialog is no longer alive, which avoids
                // committing on a dead fragment.
                if (FragmentUtils.isAlive(this@LoginBottomSheetDialog)) commit()
            }
        }

        // A worker still registered under the login tag means a login survived recreation;
        // restoring the busy state keeps the dialog non-cancelable until onLoginFinished.
        val loginFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOGIN_FRAGMENT)
        val loginInProgress = loginFragment != null
        setLoadingState(loginInProgress)

        return binding.root
    }

    /**
     * Direct login runs only when savedInstanceState is null, so recreation does not start a
     * second attempt; a restored worker covers a login that was already running.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState == null) {
            var username = arguments?.getString(KEY_LOGIN_USER_NAME)
            val password = arguments?.getString(KEY_LOGIN_PASSWORD)
            // Credentials win when both are non-blank, and the early return keeps a single-sign-on
            // token from starting a second login at the same time.
            if (username?.isNotBlank() == true && password?.isNotBlank() == true) {
                loginWithCredentials(username to password)
                return
            }

            val ssoProvider = arguments?.getSerializable(KEY_LOGIN_SINGLE_SIGN_ON_PROVIDER) as? SingleSignOnProvider
            val ssoToken = arguments?.getString(KEY_LOGIN_SINGLE_SIGN_ON_TOKEN)
            // A single-sign-on login needs the provider to deserialize and a non-blank token;
            // otherwise the dialog just shows its screens.
            if (ssoProvider != null && ssoToken?.isNotBlank() == true) {
                startSingleSignOnLogin(ssoProvider to ssoToken)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * Starts the worker for a username and password. It returns quietly when the dialog is not
     * alive or either value is null or blank. The worker is added without a container, and its
     * presence under the login tag is what onCreateView checks.
     */
    private fun loginWithCredentials(credentials: Pair<String, String>?) {
        if (!FragmentUtils.isAlive(this)) return
        if (credentials == null || credentials.first.isNullOrBlank() || credentials.second.isNullOrBlank()) return

        val username = credentials.first
        val password = credentials.second
        setLoadingState(true)

        val loginFragment =
                LoginFragment.newInstance(
                        username!!,
                        password!!,
                        arguments?.getBoolean(KEY_WAIT_FOR_PROFILE_SYNC, false) ?: false
                )
        childFragmentManager.beginTransaction().add(loginFragment, FRAGMENT_TAG_LOGIN_FRAGMENT).commit()
    }

    /**
     * Same path as loginWithCredentials, but with a provider and a token; only the token is
     * checked for blankness.
     */
    private fun startSingleSignOnLogin(credentials: Pair<SingleSignOnProvider, String>?) {
        if (!FragmentUtils.isAlive(this)) return
        if (credentials == null || credentials.second.isNullOrBlank()) return

        val provider = credentials.first
        val token = credentials.second
        setLoadingState(true)

        val loginFragment =
                LoginFragment.newInstance(
                        provider,
                        token!!,
                        arguments?.getBoolean(KEY_WAIT_FOR_PROFILE_SYNC, false) ?: false
                )
        childFragmentManager.beginTransaction().add(loginFragment, FRAGMENT_TAG_LOGIN_FRAGMENT).commit()
    }

    /**
     * A null username or password is ignored here, while blank values pass on and are then dropped
     * by loginWithCredentials.
     */
    override fun onLoginRequested(screen: LoginEmailFragment, username: String?, password: String?) {
        if (username != null && password != null) {
            RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(javaClass.simpleName, "Try login with user '$username'")
            loginWithCredentials(username to password)
        }
    }

    /**
     * Tears down the worker and the busy state, then defers the decision about what to show. The
     * worker is removed before the loading state is cleared, so a recreation after this point does
     * not restore a busy state. The target item is read now, while the arguments are at hand, and
     * the screen is passed on so the not-activated case can read its username.
     */
    override fun onLoginFinished(screen: LoginFragment, loginResult: LoginResult?) {
        if (!FragmentUtils.isAlive(this)) return
        val targetMenuItem = NavItemType.fromRawValue(arguments?.getString(KEY_TARGET_MENU_ITEM_TYPE))
        childFragmentManager.beginTransaction().remove(screen).commit()
        setLoadingState(false)

        // Handle the result on a later pass of the main loop
        Handler(Looper.getMainLooper()).post { handleLoginResult(loginResult, targetMenuItem, screen) }
    }

    /**
     * Returns without any action, and without notifying the listener, when navigationDelegate is
     * null. The listener is also skipped on the merge continuation and when the not-activated
     * username is missing, because those branches return early. Every other branch ends by
     * notifying it.
     */
    private fun handleLoginResult(loginResult: LoginResult?, targetMenuItem: NavItemType?, screen: LoginFragment) {
        val delegate = navigationDelegate ?: return
        when {
            // A null result is treated as having no internet connection.
            loginResult == null -> {
                RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(javaClass.simpleName, "After login: No internet connection")
                showDialog(
                        AlertDialogFragment
                                .builder()
                                .message(getString(R.string.no_internet_connect))
                                .positiveButton(getString(R.string.ok))
                                .build(),
                        null
                )
            }

            loginResult.isSuccess -> {
                AnalyticsTracker.trackLogin()
                RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(javaClass.simpleName, "Login succeeded")
                if (viewrangerToken != null) {
                    // A pending Viewranger merge continues instead of the usual navigation
                    ViewrangerMergeLauncher.startViewrangerMerge(requireContext(), viewrangerMergeToken = viewrangerToken)
                    return
                }

                // The navigator is captured before dismiss. Navigation happens only when a target
                // was given and is not already active. For example, with a null target the dialog
                // only dismisses itself.
                val navigator = navigator()
                dismiss()
                if (targetMenuItem != null && navigator?.isNavItemActive(targetMenuItem) != true) {
                    navigator?.tryHandleNavItem(targetMenuItem, null)
                }
            }

            // The username is read from the worker's arguments under KEY_LOGIN_USER_NAME. If it is
            // absent, the dialog has already dismissed itself but no activation screen appears.
            loginResult.type == LoginResult.Type.NOT_ACTIVATED ->
                {
                    dismiss()
                    val username = screen.arguments?.getString(KEY_LOGIN_USER_NAME) ?: return
                    delegate.showFragment(ActivationFragment.newInstance(username), null)
                }

            loginResult.type == LoginResult.Type.NETWORK_ERROR ->
                {
                    // Connectivity is checked now to tell the cases apart: if the device is
                    // connected, the server could not be reached; otherwise the device is offline.
                    val message =
                            if (NetworkUtils.isConnected(requireContext())) {
                                getString(R.string.no_server_connect)
                            } else {
                                getString(R.string.no_internet_connect)
                            }
                    val retryDialog =
                            AlertDialogFragment
                                    .builder()
                                    .message(message)
                                    .positiveButton(getString(R.string.ok))
                                    .build()
                    showDialog(retryDialog, null)
                }

            else ->
                {
                    // Any other failure type shows the server's message, or a generic text when
                    // that message is null.
                    val message = loginResult.message ?: getString(R.string.unknown_error)
                    val errorDialog =
                            AlertDialogFragment
                                    .builder()
                                    .message(message)
                                    .positiveButton(getString(R.string.ok))
                                    .build()
                    showDialog(errorDialog, null)
                }
        }
        listener?.onLoginFinished(screen, loginResult)
    }

    /**
     * Results for the merge request code go to the merge handler only. Any other result is offered
     * to the single-sign-on result parser and is handled only when that parser yields a pair.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_VIEWRANGER_MERGE) {
            handleViewrangerMergeResult(
                    resultCode = resultCode,
                    intent = data,
                    navigationDelegate = navigationDelegate
            )
            return
        }

        SingleSignOnResults.fromActivityResult(requireContext(), requestCode, resultCode, data)?.let(::handleSingleSignOnResult)
    }

    /**
     * On RESULT_OK the token comes from the result intent, falling back to the
     * viewrangerMergeToken parameter. A non-null token leads to an asynchronous request for the
     * merge URL, passing false, the token, the single-sign-on flag and only GOOGLE as the allowed
     * provider; the returned URL is then opened. The two specific error codes each show a toast,
     * and any other code, such as a cancel, is ignored.
     */
    private fun handleViewrangerMergeResult(
            resultCode: Int = Activity.RESULT_OK,
            intent: Intent? = null,
            viewrangerMergeToken: String? = null,
            navigationDelegate: BaseFragment.NavigationDelegate
    ) {
        if (resultCode == Activity.RESULT_OK) {
            // Overwriting the field means a later successful login also takes the merge branch.
            viewrangerToken = intent?.getStringExtra(EXTRA_VIEWRANGER_TOKEN) ?: viewrangerMergeToken
            if (viewrangerToken != null) {
                OAX(requireContext()).communityX().getViewrangerMergeUrl(
                        false,
                        viewrangerToken,
                        resources.getBoolean(R.bool.community__single_sign_on__enabled),
                        setOf(SingleSignOnProvider.GOOGLE)
                ).async { result ->
                    openViewrangerMerge(navigationDelegate, result)
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.error_unknown), Toast.LENGTH_SHORT).show()
            }
        } else if (resultCode == RESULT_VIEWRANGER_CONNECT_ERROR) {
            Toast.makeText(requireContext(), getString(R.string.transfer_viewranger_connect_error), Toast.LENGTH_SHORT).show()
        } else if (resultCode == RESULT_VIEWRANGER_ALREADY_LOGGED_IN) {
            Toast.makeText(requireContext(), getString(R.string.viewranger_loggedin_sure), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the merge web screen from the current token, a title and the URL, which may be null.
     * A login dialog shown under the screen tag is closed first, so the merge screen does not sit
     * beneath it.
     */
    private fun openViewrangerMerge(navigationDelegate: BaseFragment.NavigationDelegate, result: String?) {
        val viewrangerWebFragment: Fragment =
                ViewrangerMergeFragment.newInstance(
                        viewrangerToken,
                        getString(R.string.viewranger_merge_profile),
                        result
                )
        // Close existing login flow if exists
        if (navigationDelegate.isShowing(FRAGMENT_TAG_LOGIN_SCREEN_DIALOG)) {
            navigationDelegate.closeDialog()
        }
        navigationDelegate.showFragment(viewrangerWebFragment, null)
    }

    /**
     * Dismisses first, then opens password reset through the navigation delegate.
     */
    override fun onForgotPassword(screen: LoginEmailFragment) {
        dismiss()
        navigationDelegate.showFragment(PasswordResetFragment.newInstance(OAX(requireContext())), null)
    }

    /**
     * Cancelability is tied to the spinner, so back presses and outside touches cannot dismiss the
     * sheet while a login is running.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            isCancelable = false
            loadingView?.setState(LoadingStateView.State.BUSY)
            contentContainer?.visibility = View.INVISIBLE
        } else {
            isCancelable = true
            loadingView?.setState(LoadingStateView.State.IDLE)
            contentContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Connectivity is checked before any provider is dispatched. FACEBOOK and APPLE leave the
     * sheet for a direct sign-on registration screen. GOOGLE starts the native sign-in, and every
     * other provider is ignored.
     */
    override fun onSingleSignOn(screen: SingleSignOnFragment, provider: SingleSignOnProvider) {
        if (!NetworkUtils.isConnected(requireContext())) {
            val errorDialog =
                    AlertDialogFragment
                            .builder()
                            .message(getString(R.string.no_internet_connect))
                            .positiveButton(getString(R.string.ok))
                            .build()
            showDialog(errorDialog, null)
            return
        }
        when (provider) {
            SingleSignOnProvider.FACEBOOK -> {
                dismiss()
                navigationDelegate.showFragment(
                        SignInFragment.newDirectSignOnRegistration(
                                oa = OAX(requireContext()),
                                title = getString(R.string.community_login_facebookConnect),
                                directSignOnProvider = SingleSignOnProvider.FACEBOOK
                        ),
                        null
                )
            }

            SingleSignOnProvider.APPLE -> {
                dismiss()
                navigationDelegate.showFragment(
                        SignInFragment.newDirectSignOnRegistration(
                                oa = OAX(requireContext()),
                                title = getString(R.string.community_login_signInWithApple),
                                directSignOnProvider = SingleSignOnProvider.APPLE
                        ),
                        null
                )
            }

            SingleSignOnProvider.GOOGLE ->
                    SingleSignOnResults.signInWithGoogle(this)?.let { result -> handleSingleSignOnResult(result) }

            else -> Unit
        }
    }

    /**
     * A null pair or a blank token is ignored and leaves the sheet open. Otherwise the sheet
     * dismisses and native sign-on registration opens with the provider and the id token.
     */
    private fun handleSingleSignOnResult(credentials: Pair<SingleSignOnProvider, String>?) {
        if (credentials == null || credentials.second.isBlank()) return
        val (provider, token) = credentials
        dismiss()
        navigationDelegate.showFragment(
                SignInFragment.newNativeSignOnRegistration(
                        oa = OAX(requireContext()),
                        nativeSignOnProvider = provider,
                        idToken = token
                ),
                null
        )
    }

    /**
     * The single-sign-on variant checks connectivity before launching the merge activity, while
     * the email variant below launches it directly.
     */
    override fun onActivateWithProfile(screen: SingleSignOnFragment, intent: Intent) {
        if (NetworkUtils.isConnected(requireContext())) {
            startActivityForResult(intent, REQ_CODE_VIEWRANGER_MERGE)
        } else {
            val errorDialog =
                    AlertDialogFragment
                            .builder()
                            .message(getString(R.string.no_internet_connect))
                            .positiveButton(getString(R.string.ok))
                            .build()
            showDialog(errorDialog, null)
        }
    }

    override fun onActivateWithProfile(screen: LoginEmailFragment, intent: Intent) {
        startActivityForResult(intent, REQ_CODE_VIEWRANGER_MERGE)
    }

    /**
     * Both child screens must be registered, otherwise nothing happens. Adding the swap to the
     * back stack lets back reverse it, hiding the email form and showing the single-sign-on screen
     * again.
     */
    override fun onEmailLogin(screen: SingleSignOnFragment) {
        if (!FragmentUtils.isAlive(this)) return
        val emailLoginFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOGIN_EMAIL) ?: return
        val singleSignOnFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOGIN_SINGLE_SIGN_ON) ?: return
        childFragmentManager.commit {
            show(emailLoginFragment)
            hide(singleSignOnFragment)
            addToBackStack(null)
        }
    }

    /**
     * Unlike onRegister, registration from the email form opens without a connectivity check.
     */
    override fun onRegisterRequested(screen: LoginEmailFragment) {
        dismiss()
        navigationDelegate.showFragment(SignInFragment.newEmailRegistration(OAX(requireContext())), null)
    }

    override fun onRegister(screen: SingleSignOnFragment) {
        if (NetworkUtils.isConnected(requireContext())) {
            dismiss()
            navigationDelegate.showFragment(SignInFragment.newEmailRegistration(OAX(requireContext())), null)
        } else {
            val errorDialog =
                    AlertDialogFragment
                            .builder()
                            .message(getString(R.string.no_internet_connect))
                            .positiveButton(getString(R.string.ok))
                            .build()
            showDialog(errorDialog, null)
        }
    }

    /**
     * The argument keys link create to the code that reads them, and the fragment tags identify
     * the child screens again after recreation.
     */
    companion object {

        private const val KEY_LOGIN_USER_NAME = "login_user_name"

        private const val KEY_LOGIN_PASSWORD = "login_password"

        private const val KEY_LOGIN_SINGLE_SIGN_ON_PROVIDER = "login_single_sign_on_provider"

        private const val KEY_LOGIN_SINGLE_SIGN_ON_TOKEN = "login_single_sign_on_token"

        private const val KEY_WAIT_FOR_PROFILE_SYNC = "wait_for_profile_sync"

        private const val KEY_SHOW_CLOSE_BUTTON = "show_close_button"

        /**
         * The only public key; its value is a NavItemType raw value, which onLoginFinished turns
         * back into a NavItemType with fromRawValue.
         */
        const val KEY_TARGET_MENU_ITEM_TYPE = "target_menu_item_type"

        private const val KEY_LOGIN_MERGE_VIEWRANGER_ACCOUNT_INTENT = "login_merge_viewranger_account_intent"

        private const val KEY_VIEWRANGER_MERGE_TOKEN = "viewranger_merge_token"

        /**
         * Extra read from the merge activity's result intent to get the token.
         */
        private const val EXTRA_VIEWRANGER_TOKEN = "token"

        private const val FRAGMENT_TAG_LOGIN_EMAIL = "login_email_fragment"

        private const val FRAGMENT_TAG_LOGIN_SINGLE_SIGN_ON = "login_single_sign_on_fragment"

        /**
         * The presence of this tag in the child manager marks a login in progress.
         */
        private const val FRAGMENT_TAG_LOGIN_FRAGMENT = "login_fragment"

        /**
         * Looked up through the navigation delegate, not in this dialog's child manager.
         */
        private const val FRAGMENT_TAG_LOGIN_SCREEN_DIALOG = "tag_login_screen_dialog"

        /**
         * Matched in onActivityResult to route merge results to handleViewrangerMergeResult.
         */
        private const val REQ_CODE_VIEWRANGER_MERGE = 491

        /**
         * Merge result code that shows the connect-error toast.
         */
        private const val RESULT_VIEWRANGER_CONNECT_ERROR = 3531

        /**
         * Merge result code that shows the already-logged-in toast.
         */
        private const val RESULT_VIEWRANGER_ALREADY_LOGGED_IN = 3533

        /**
         * Read in onCreateView only to decide whether the single-sign-on screen is added.
         */
        private const val KEY_FORCE_EMAIL_LOGIN = "force_email_login"

        /**
         * Designated factory for creating dialogs from anywhere in the app
         *
         * Optionally supply [credentials] for a username and password to be used to log in directly upon
         * the dialog's creation. It may still show parent email/password fields if the [credentials] were
         * somehow invalid.
         * Or optionally [singleSignOnData] for a single sign on token to be
         * used to log in directly upon the dialog's creation.
         * It may still show parent single sign on  fields if the [singleSignOnData] were somehow invalid.
         * Optionally supply [waitForProfileSync], which is passed on to the login process and tells it
         * whether to wait for a profile sync.
         * Optionally supply [showCloseButton] to show a close button in the modal.
         * Optional supply [targetMenuItem] to navigate to a specific menu item after a successful login
         * in a calling navigation fragment.
         *
         * Optionally supply [viewrangerIntent] and [viewrangerMergeToken] for merging a Viewranger account,
         * and [forceEmailLogin] to skip the single sign on screen.
         */
        @JvmStatic
        fun create(
                credentials: Pair<String, String>? = null,
                singleSignOnData: Pair<SingleSignOnProvider, String>? = null,
                waitForProfileSync: Boolean = false,
                showCloseButton: Boolean = false,
                targetMenuItem: NavItemType? = null,
                viewrangerIntent: Intent? = null,
                viewrangerMergeToken: String? = null,
                forceEmailLogin: Boolean? = false
        ): LoginBottomSheetDialog {
            val args = Bundle()
            // Both strings are stored as given, and the direct login later runs only if both are
            // non-blank.
            credentials?.let {
                args.putString(KEY_LOGIN_USER_NAME, it.first)
                args.putString(KEY_LOGIN_PASSWORD, it.second)
            }
            singleSignOnData?.let {
                // The provider is stored as a Serializable and read back with a safe cast in
                // onActivityCreated.
                args.putSerializable(KEY_LOGIN_SINGLE_SIGN_ON_PROVIDER, it.first)
                args.putString(KEY_LOGIN_SINGLE_SIGN_ON_TOKEN, it.second)
            }
            args.putBoolean(KEY_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
            args.putBoolean(KEY_SHOW_CLOSE_BUTTON, showCloseButton)
            // A null target stores a null string, which reaches NavItemType.fromRawValue as null
            // after a successful login.
            args.putString(KEY_TARGET_MENU_ITEM_TYPE, targetMenuItem?.rawValue)
            args.putParcelable(KEY_LOGIN_MERGE_VIEWRANGER_ACCOUNT_INTENT, viewrangerIntent)
            args.putString(KEY_VIEWRANGER_MERGE_TOKEN, viewrangerMergeToken)
            // A null value leaves the key absent, which reads as false and still allows the
            // single-sign-on screen.
            forceEmailLogin?.let {
                args.putBoolean(KEY_FORCE_EMAIL_LOGIN, it)
            }

            // Arguments are set on the new instance, so they survive recreation by the fragment
            // manager.
            return LoginBottomSheetDialog().apply { arguments = args }
        }
    }
}
