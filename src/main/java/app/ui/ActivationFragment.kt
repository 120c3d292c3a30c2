/*
 * Shows a screen built from the fragment_activation layout, with the toolbar set up by the base
 * class and the username from the arguments placed into the activation text.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * Tells a user whose account is not activated yet that the activation link went to their e-mail.
 */
class ActivationFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ViewBinding.inflate(R.layout.fragment_activation, inflater, container)
        setupToolbar(binding.findView<Toolbar>(R.id.toolbar))
        binding.findView<TextView>(R.id.activation_text).text =
            getString(R.string.activation_text, arguments?.getString(ARG_USERNAME).orEmpty())
        setupRootView(binding.root)
        return binding.root
    }

    companion object {
        private const val ARG_USERNAME = "username"

        @JvmStatic
        fun newInstance(username: String): ActivationFragment = ActivationFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_USERNAME, username)
                // The screen's title string resource is stored under the base class's
                // ARG_MODULE_TITLE_ID key.
                putInt(ARG_MODULE_TITLE_ID, R.string.activation_title)
            }
        }
    }
}
