/*
 * Adds a privacy zones section to the preference screen each time a user is loaded, after the base
 * fragment has handled that user. The section shows how many private zones the account has. It
 * offers two ways to open the private zone list through the parent fragment's navigator: a
 * clickable row and a button. newInstance only packs a consent type and a summary flag into the
 * arguments.
 */
package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment
import privacy.PrivateZoneListFragment

class PrivacyZonesFragment : PreferenceBaseFragment() {

    override fun onUserLoaded(user: User?) {
        super.onUserLoaded(user)
        bindPrivacyZones(user?.accountSettings)
    }

    fun bindPrivacyZones(accountSettings: AccountSettings?) {
        // No account settings means no section is added.
        if (accountSettings == null) {
            return
        }
        val context = requireContext()
        val header = createPreferenceGroup(
            context,
            getString(R.string.title_privacy_privacyZones),
            getString(R.string.privacy_privacyZones),
            false
        )
        preferenceScreen.addPreference(header)

        Preference(requireContext()).run {
            setPersistent(false)
            // A null zone list counts as 0.
            setTitle("${getString(R.string.privacy_definedZones)} ${accountSettings.privateZones?.size ?: 0}")
            setOnPreferenceClickListener {
                onPrivacyZonesClicked(this@PrivacyZonesFragment, it)
            }
            header.addPreference(this)
        }
        ButtonPreference(requireContext()).run {
            setPersistent(false)
            setLayoutResource(com.zendelix.zugspitzregion.R.layout.preference_button_link)
            // The row itself is not selectable, so only the button reacts to taps.
            setSelectable(false)
            setTitle(getString(R.string.privacyZones_show))
            setButtonClickListener {
                onShowZonesButtonClicked(this@PrivacyZonesFragment, it)
            }
            header.addPreference(this)
        }
    }

    companion object {
        private fun onPrivacyZonesClicked(fragment: PrivacyZonesFragment, preference: Preference): Boolean {
            // The parent must be a BaseFragment or the cast throws. With no navigator, the click
            // is still reported as handled but nothing opens.
            val fragmentController =
                (fragment.parentFragment as BaseFragment).navigator() ?: return true
            fragmentController.showFragment(PrivateZoneListFragment.newInstance(), null)
            return true
        }

        private fun onShowZonesButtonClicked(fragment: PrivacyZonesFragment, view: View) {
            // Same navigation as the row click, but a button listener returns nothing.
            val fragmentController =
                (fragment.parentFragment as BaseFragment).navigator() ?: return
            fragmentController.showFragment(PrivateZoneListFragment.newInstance(), null)
        }

        fun newInstance(consentType: String, categoryWithSummary: Boolean): PrivacyZonesFragment {
            return PrivacyZonesFragment().apply {
                this.arguments = Bundle().apply {
                    putString("consent_preference_type", consentType)
                    putBoolean("consent_preference_category_with_summary", categoryWithSummary)
                }
            }
        }
    }
}
