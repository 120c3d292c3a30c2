package com.zendelix.showcase.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.zendelix.zugspitzregion.R

/**
 * The app's settings from xml/preferences, from the screen named by the root key argument, or
 * all of them without one.
 */
class PreferencesFragment : LoadingPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    companion object {
        @JvmStatic
        fun newInstance(rootKey: String?, moduleTitle: String?): PreferencesFragment {
            return PreferencesFragment().apply {
                arguments = Bundle().apply {
                    putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey)
                    putString("module_title", moduleTitle)
                }
            }
        }
    }
}
