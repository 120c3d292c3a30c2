/*
 * Inflates the first login screen and maps each button to one SingleSignOnListener call, passing
 * the chosen SingleSignOnProvider from each of the three provider buttons. The merge button is
 * shown only when newInstance put a merge intent into the arguments. The screen starts no sign-in
 * itself: the listener, found again at every click, does the work, and a click for which no
 * listener is found is dropped.
 */
package app.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import binding.ViewBinding
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.zugspitzregion.R

/**
 * The first screen of the login dialog when single sign-on is on: sign in with Google, Facebook or
 * Apple, with e-mail, or register. The nearest parent that implements [SingleSignOnListener]
 * carries the choice out.
 */
class SingleSignOnFragment : BaseFragment() {

    interface SingleSignOnListener {
        fun onSingleSignOn(screen: SingleSignOnFragment, provider: SingleSignOnProvider)

        fun onEmailLogin(screen: SingleSignOnFragment)

        fun onRegister(screen: SingleSignOnFragment)

        fun onActivateWithProfile(screen: SingleSignOnFragment, intent: Intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(R.layout.fragment_login_single_sign_on, inflater, container)
        // Each provider button passes a fixed provider constant, so a new provider takes its own
        // button and line here.
        binding.findView<View>(R.id.button_signup_with_google).setOnClickListener { listener()?.onSingleSignOn(this, SingleSignOnProvider.GOOGLE) }
        binding.findView<View>(R.id.button_signup_with_facebook).setOnClickListener { listener()?.onSingleSignOn(this, SingleSignOnProvider.FACEBOOK) }
        binding.findView<View>(R.id.button_signup_with_apple).setOnClickListener { listener()?.onSingleSignOn(this, SingleSignOnProvider.APPLE) }
        binding.findView<View>(R.id.button_login_with_email).setOnClickListener { listener()?.onEmailLogin(this) }
        binding.findView<View>(R.id.button_register_email).setOnClickListener { listener()?.onRegister(this) }
        @Suppress("DEPRECATION")
        val mergeIntent = arguments?.getParcelable<Intent>(KEY_VIEWRANGER_INTENT)
        // Gone when no merge intent was given; the click checks the intent again, so the listener
        // only ever receives a non-null one.
        binding.findView<View>(R.id.button_activate_with_profile).apply {
            visibility = if (mergeIntent != null) View.VISIBLE else View.GONE
            setOnClickListener { mergeIntent?.let { listener()?.onActivateWithProfile(this@SingleSignOnFragment, it) } }
        }
        return binding.root
    }

    /**
     * Resolved per click, not cached, so it tracks the fragment's current parent chain; null turns
     * the click into a no-op.
     */
    private fun listener(): SingleSignOnListener? = findListener(this, SingleSignOnListener::class.java)

    companion object factory {
        private const val KEY_VIEWRANGER_INTENT = "viewranger_intent"
        private const val KEY_VIEWRANGER_MERGE_TOKEN = "viewranger_merge_token"

        @JvmStatic
        fun newInstance(viewrangerIntent: Intent? = null, viewrangerMergeToken: String? = null): SingleSignOnFragment =
            SingleSignOnFragment().apply {
                // A null intent or token is stored as a null entry, so the default newInstance()
                // yields the screen without the merge button.
                arguments = Bundle().apply {
                    putParcelable(KEY_VIEWRANGER_INTENT, viewrangerIntent)
                    putString(KEY_VIEWRANGER_MERGE_TOKEN, viewrangerMergeToken)
                }
            }
    }
}
