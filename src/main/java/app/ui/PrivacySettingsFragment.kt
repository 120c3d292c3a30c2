/*
 * Settings screen that shows a toolbar and hosts a PrivacyZonesFragment for privacy preferences
 * inside its fragment container. The child is reused when the child fragment manager already holds
 * one, and it is created only when it is absent and attaching is allowed.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import utils.FragmentUtils
import binding.ViewBinding as ViewFinder
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.settings.PrivacyZonesFragment
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR

/**
 * UI for editing the user's privacy preferences
 */
class PrivacySettingsFragment : ModuleFragment() {

    private var settingsFragment: PrivacyZonesFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val finder = ViewFinder.inflate(R.layout.fragment_edit_user_privacy_settings_module, inflater, container)

        setupToolbar(finder.find(R.id.toolbar) as Toolbar?)

        // On recreation the restored child is found here, so no second child is added to the
        // container.
        settingsFragment = childFragmentManager.findFragmentById(R.id.fragment_container) as PrivacyZonesFragment?

        if (FragmentUtils.canAttach(this) && settingsFragment == null) {
            // Runs only when FragmentUtils.canAttach allows it and no child is present; the
            // arguments are the "privacy" key and false.
            PrivacyZonesFragment.newInstance("privacy", false).also {
                childFragmentManager.beginTransaction().add(R.id.fragment_container, it).commit()
                settingsFragment = it
            }
        }

        val view = finder.root
        setupRootView(view)
        return view
    }

    companion object {
        @JvmStatic
        fun create() = PrivacySettingsFragment().apply {
            arguments = Bundle().apply {
                // The title is stored as a string resource id under module_title_id.
                putInt("module_title_id", NavigationR.string.community_privacy)
            }
        }
    }
}
