package com.zendelix.showcase.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import app.ui.LanguageRegionFragment
import app.ui.NotificationSettingsFragment
import app.ui.OfflineDownloadFragment
import app.ui.PrivacySettingsFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.offline.OfflineRepository
import com.zendelix.zugspitzregion.R

/**
 * The app's settings from xml/preferences, from the screen named by the root key argument, or
 * all of them without one.
 */
class PreferencesFragment : LoadingPreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    /**
     * The settings pages open as screens of the main navigation; the buddy beacon's preferences
     * take the place of this list.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val page = when (preference.key) {
            "privacy_page" -> PrivacySettingsFragment.create()
            "notifications_page" -> NotificationSettingsFragment.create()
            "language_region_page" -> LanguageRegionFragment.newInstance()
            "offline_maps_page" -> OfflineDownloadFragment.newInstance(requireContext(), OfflineRepository.OfflineType.MAP)
            "offline_content_page" -> OfflineDownloadFragment.newInstance(requireContext(), OfflineRepository.OfflineType.OOI)
            "buddy_beacon_page" -> {
                parentFragmentManager.beginTransaction().replace(id, BuddyBeaconSettingsFragment()).addToBackStack(null).commit()
                return true
            }
            else -> return super.onPreferenceTreeClick(preference)
        }
        BaseFragment.delegateFor(this).showFragment(page, null)
        return true
    }

    // A sub-screen (Options) opens as a settings screen of its own.
    override fun onNavigateToScreen(preferenceScreen: PreferenceScreen) =
        BaseFragment.delegateFor(this).showFragment(SettingsFragment.newInstance(preferenceScreen.key, preferenceScreen.title?.toString()), null)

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
