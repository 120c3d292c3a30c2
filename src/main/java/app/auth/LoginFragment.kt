package app.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.framework.BaseFragment
import extensions.whenSynced

/**
 * A fragment without a view that signs in once it is created: with e-mail and password, or with a
 * provider's token. A successful sign-in is kept (through [AuthManager]) and starts a community
 * synchronisation, whose end the result waits for when it was asked to ("wait_for_profile_sync").
 * The nearest parent fragment or activity that implements [LoginListener] hears how it ended; a
 * result that arrives while the fragment is stopped is handed over when it starts again.
 */
class LoginFragment : Fragment() {

    interface LoginListener {
        fun onLoginFinished(screen: LoginFragment, loginResult: LoginResult?)
    }

    private var result: LoginResult? = null
    private var finished = false
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        if (!finished) login()
    }

    override fun onStart() {
        super.onStart()
        deliver()
    }

    private fun login() {
        val args = requireArguments()
        val user = OAX(requireContext()).community().user()
        val provider = args.getSerializable(KEY_PROVIDER) as? SingleSignOnProvider
        val request = if (provider != null) {
            user.login(provider, args.getString(KEY_TOKEN).orEmpty())
        } else {
            user.login(args.getString(KEY_LOGIN_USER_NAME).orEmpty(), args.getString(KEY_PASSWORD).orEmpty())
        }
        val appContext = requireContext().applicationContext
        val waitForProfileSync = args.getBoolean(KEY_WAIT_FOR_PROFILE_SYNC)
        request.async { loginResult ->
            result = loginResult
            loginResult?.session?.takeIf { loginResult.isSuccess }?.let { session ->
                AuthManager(appContext).storeSession(session)
                val manager = RepositoryManager.instance(appContext)
                // Asked to, the result waits for the end of the synchronisation that brings the profile.
                if (waitForProfileSync) manager.whenSynced(Repository.Type.USER_PROFILE) {
                    finished = true
                    deliver()
                }
                manager.requestCommunitySync()
                if (waitForProfileSync) return@async
            }
            finished = true
            deliver()
        }
    }

    private fun deliver() {
        if (!finished || delivered || !isAdded || !lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return
        delivered = true
        BaseFragment.findListener(this, LoginListener::class.java)?.onLoginFinished(this, result)
    }

    companion object {
        /**
         * The same key as the login dialog's, so that it finds the user name of a login that asks
         * for activation.
         */
        private const val KEY_LOGIN_USER_NAME = "login_user_name"
        private const val KEY_PASSWORD = "login_password"
        private const val KEY_PROVIDER = "login_single_sign_on_provider"
        private const val KEY_TOKEN = "login_single_sign_on_token"
        private const val KEY_WAIT_FOR_PROFILE_SYNC = "wait_for_profile_sync"

        @JvmStatic
        fun newInstance(username: String, password: String, waitForProfileSync: Boolean): LoginFragment =
            LoginFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_LOGIN_USER_NAME, username)
                    putString(KEY_PASSWORD, password)
                    putBoolean(KEY_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
                }
            }

        @JvmStatic
        fun newInstance(provider: SingleSignOnProvider, token: String, waitForProfileSync: Boolean): LoginFragment =
            LoginFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_PROVIDER, provider)
                    putString(KEY_TOKEN, token)
                    putBoolean(KEY_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
                }
            }
    }
}
