/*
 * Inflates the e-mail form, wires each of its buttons to one LoginListener call and shows the
 * merge button only when newInstance put a merge intent into the arguments. Beyond reading the
 * fields, nothing happens here: the listener, found again at every click, performs the login or
 * navigation, and a click for which no listener is found is dropped.
 */
package app.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import binding.ViewBinding
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R

/**
 * The e-mail and password form of the login dialog, with links to reset the password, to register
 * and (with a merge intent) to take over a partner profile. The nearest parent that implements
 * [LoginListener] carries them out.
 */
class LoginEmailFragment : BaseFragment() {

    interface LoginListener {
        fun onLoginRequested(screen: LoginEmailFragment, username: String?, password: String?)

        fun onForgotPassword(screen: LoginEmailFragment)

        fun onRegisterRequested(screen: LoginEmailFragment)

        fun onActivateWithProfile(screen: LoginEmailFragment, intent: Intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(R.layout.fragment_login_email, inflater, container)
        val username: EditText = binding.findView(R.id.login_username)
        val password: EditText = binding.findView(R.id.login_password)
        binding.findView<View>(R.id.button_login_submit).setOnClickListener {
            // Only the user name is trimmed; the password is passed exactly as typed, spaces
            // included.
            listener()?.onLoginRequested(this, username.text?.toString()?.trim(), password.text?.toString())
        }
        binding.findView<View>(R.id.button_forgot_password).setOnClickListener { listener()?.onForgotPassword(this) }
        binding.findView<View>(R.id.button_register_email).setOnClickListener { listener()?.onRegisterRequested(this) }
        @Suppress("DEPRECATION")
        val mergeIntent = arguments?.getParcelable<Intent>(KEY_VIEWRANGER_INTENT)
        // Without a merge intent the button is gone, and the null check in its click keeps it from
        // calling the listener even so.
        binding.findView<View>(R.id.button_activate_with_profile).apply {
            visibility = if (mergeIntent != null) View.VISIBLE else View.GONE
            setOnClickListener { mergeIntent?.let { listener()?.onActivateWithProfile(this@LoginEmailFragment, it) } }
        }
        return binding.root
    }

    /**
     * Looked up at each call rather than kept, so it follows the fragment's current parents.
     */
    private fun listener(): LoginListener? = findListener(this, LoginListener::class.java)

    companion object factory {
        private const val KEY_VIEWRANGER_INTENT = "viewranger_intent"
        private const val KEY_VIEWRANGER_MERGE_TOKEN = "viewranger_merge_token"

        @JvmStatic
        fun newInstance(viewrangerIntent: Intent? = null, viewrangerMergeToken: String? = null): LoginEmailFragment =
            LoginEmailFragment().apply {
                // Null values are stored as null entries and read back as null, so newInstance()
                // with no arguments gives the form without the merge button.
                arguments = Bundle().apply {
                    putParcelable(KEY_VIEWRANGER_INTENT, viewrangerIntent)
                    putString(KEY_VIEWRANGER_MERGE_TOKEN, viewrangerMergeToken)
                }
            }
    }
}
