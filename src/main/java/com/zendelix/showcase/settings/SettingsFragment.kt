package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * The settings as a screen of the main navigation: the toolbar above the app's preferences (from
 * the screen named by the preference root argument, or all of them).
 */
class SettingsFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context)
        val preferencesContainer = FrameLayout(context).apply { id = R.id.settings_preferences_container }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(preferencesContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setupToolbar(toolbar)
        if (childFragmentManager.findFragmentByTag(TAG_PREFERENCES) == null) {
            val rootKey = arguments?.getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT)
            childFragmentManager.beginTransaction()
                .add(preferencesContainer.id, PreferencesFragment.newInstance(rootKey, null), TAG_PREFERENCES)
                .commit()
        }
        setupRootView(root)
        return root
    }

    // A page opened inside the settings (the buddy beacon's) goes back to the list first.
    override fun handleBackPressed(): Boolean = childFragmentManager.popBackStackImmediate()

    companion object {
        private const val TAG_PREFERENCES = "preferences"

        /**
         * The settings screen named by [rootKey] (all of them without one), titled [moduleTitle].
         */
        @JvmStatic
        fun newInstance(rootKey: String?, moduleTitle: String?): SettingsFragment = SettingsFragment().apply {
            arguments = Bundle().apply {
                putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey)
                putString("module_title", moduleTitle)
            }
        }
    }
}
