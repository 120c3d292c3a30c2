package com.zendelix.showcase.settings

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import app.ui.PrivacySettingsFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.HealthConnectPrivacyActivity
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.StartupDialogsTest.Companion.launchPastTheSplash
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The settings screen's entry to the privacy page, the privacy settings page with the stand-in user's account settings, and the Health Connect
 * privacy page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class SettingsPagesTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    private fun texts(fragment: Fragment?) = fragment?.view?.let { AppTestSupport.texts(it) } ?: emptyList()

    private fun MainActivity.showPreferences(fragment: Fragment): Fragment {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun theSettingsPrivacyEntryOpensThePrivacyPage() {
        val activity = launchPastTheSplash().get()
        activity.openFragment(SettingsFragment.newInstance(null, null), null, null, null)
        SdkTestSupport.waitUntil { activity.getCurrentFragment() is SettingsFragment }

        val preferences = activity.getCurrentFragment()!!.childFragmentManager.fragments.filterIsInstance<PreferencesFragment>().single()
        preferences.findPreference<Preference>("privacy_page")!!.performClick()

        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is PrivacySettingsFragment })
    }

    @Test
    fun thePrivacyPageShowsTheUsersZones() {
        AppTestSupport.signIn(application)
        val activity = launchPastTheSplash().get()

        activity.openFragment(PrivacySettingsFragment.create(), null, null, null)

        assertTrue(SdkTestSupport.waitUntil {
            texts(activity.getCurrentFragment()).containsAll(listOf(application.getString(R.string.privacy_definedZones) + " 1",
                application.getString(R.string.privacyZones_show)))
        })
        AppTestSupport.signOut(application)
    }

    @Test
    fun withoutAUserThePrivacyPageOffersAReloadInsteadOfZones() {
        val activity = launchPastTheSplash().get()

        val page = activity.showPreferences(PrivacyZonesFragment.newInstance("privacy", false))

        assertTrue(SdkTestSupport.waitUntil { texts(page).contains(application.getString(R.string.action_try_reload)) })
        assertTrue(texts(page).none { it.startsWith(application.getString(R.string.privacy_definedZones)) })
    }

    @Test
    fun theHealthConnectPageShowsTheServersPrivacyPage() {
        val activity = Robolectric.buildActivity(HealthConnectPrivacyActivity::class.java).setup().get()

        val page = activity.supportFragmentManager.findFragmentById(com.zendelix.zugspitzregion.R.id.main_fragment_container)!!
        assertEquals(AppTestSupport.server.baseUrl + "project/page/privacy", page.requireArguments().getString("url")?.substringBefore('?'))
    }
}
