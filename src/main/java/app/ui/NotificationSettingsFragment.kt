/*
 * Settings screen that shows a toolbar and hosts a PreferenceBaseFragment for notification
 * preferences inside its fragment container. The child fragment is looked up first and created
 * only when it is missing, so a recreated screen reuses the child that the child fragment manager
 * restored.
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
import com.zendelix.showcase.settings.PreferenceBaseFragment
import com.zendelix.zugspitzregion.R
import com.zendelix.navigation.R as NavigationR

/**
 * UI for editing the user's notifications preferences
 */
class NotificationSettingsFragment : ModuleFragment() {

    private var settingsFragment: PreferenceBaseFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val finder = ViewFinder.inflate(R.layout.fragment_edit_user_preference_module, inflater, container)

        setupToolbar(finder.find(R.id.toolbar) as Toolbar?)

        // After recreation the child fragment manager has already restored the child, so this
        // lookup finds it and no duplicate is added.
        settingsFragment = childFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceBaseFragment?

        if (FragmentUtils.canAttach(this) && settingsFragment == null) {
            // The child is added only when FragmentUtils.canAttach allows it and no child exists
            // yet.
            PreferenceBaseFragment.create("notif", true)
                .also {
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
        fun create() = NotificationSettingsFragment().apply {
            arguments = Bundle().apply {
                // The module title is passed as a string resource id under module_title_id.
                putInt("module_title_id", NavigationR.string.notifications)
            }
        }
    }
}
