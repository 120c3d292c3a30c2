/*
 * Opens settings pages inside a launched MainActivity and checks where their entries lead: the
 * privacy page, the buddy beacon page and back from it, the storage screen's offline maps, the
 * notification channels, and the Health Connect privacy activity. Preference pages are reached
 * through SettingsFragment's child fragment manager, where its PreferencesFragment lives. Entries
 * are triggered with performClick or callChangeListener rather than with touches. Tests that need
 * an account sign in first and sign out at the end. The buddy beacon test swaps the test server's
 * request log to record its PUT, then puts back an empty consumer.
 */
package com.zendelix.showcase.settings

import android.app.NotificationManager
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.ui.EditorSteps
import app.ui.NotificationSettingsFragment
import app.ui.OfflineDownloadFragment
import app.ui.PrivacySettingsFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.BuddyBeacon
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The settings screen's entry to the privacy page, the privacy settings page with the stand-in user's account settings, the buddy beacon's
 * location history sent to the stand-in, the storage screen, and the Health Connect privacy page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class SettingsPagesTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * Gives an empty list while the fragment or its view is missing, so the waits below can poll
     * before the page is built.
     */
    private fun texts(fragment: Fragment?) = fragment?.view?.let { AppTestSupport.texts(it) } ?: emptyList()

    private fun MainActivity.showPreferences(fragment: Fragment): Fragment {
        // commitNow runs the transaction at once, so the page's view exists on return without a
        // wait.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun theSettingsPrivacyEntryOpensThePrivacyPage() {
        val activity = launchPastTheSplash().get()
        activity.openFragment(SettingsFragment.newInstance(null, null), null, null, null)
        SdkTestSupport.waitUntil { activity.getCurrentFragment() is SettingsFragment }

        // single() requires exactly one PreferencesFragment among the children and throws on none
        // or on two.
        val preferences = activity.getCurrentFragment()!!.childFragmentManager.fragments.filterIsInstance<PreferencesFragment>().single()
        preferences.findPreference<Preference>("privacy_page")!!.performClick()

        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is PrivacySettingsFragment })
    }

    @Test
    fun backFromTheBuddyBeaconPageReturnsToTheSettingsList() {
        val activity = launchPastTheSplash().get()
        activity.openFragment(SettingsFragment.newInstance(null, null), null, null, null)
        SdkTestSupport.waitUntil { activity.getCurrentFragment() is SettingsFragment }
        val settings = activity.getCurrentFragment()!!
        // Read afresh on each call, since the child list changes as pages are added and popped.
        fun pages() = settings.childFragmentManager.fragments
        pages().filterIsInstance<PreferencesFragment>().single().findPreference<Preference>("buddy_beacon_page")!!.performClick()
        assertTrue(SdkTestSupport.waitUntil { pages().any { it is BuddyBeaconSettingsFragment } })

        activity.onBackPressed()

        // Back has to pop only the child page: the current fragment stays the same settings
        // instance, and the beacon page is gone from its children.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() === settings && pages().none { it is BuddyBeaconSettingsFragment } })
    }

    @Test
    fun thePrivacyPageShowsTheUsersZones() {
        AppTestSupport.signIn(application)
        val activity = launchPastTheSplash().get()

        activity.openFragment(PrivacySettingsFragment.create(), null, null, null)

        // The zone entry's text is the label followed by the number of the user's zones, which is
        // one here.
        val zones = application.getString(R.string.privacy_definedZones) + " 1"
        assertTrue(SdkTestSupport.waitUntil {
            texts(activity.getCurrentFragment()).containsAll(listOf(zones, application.getString(R.string.privacyZones_show)))
        })

        // Back from the zones the page is made again and loads the user again: its section shows once.
        EditorSteps.click(activity, zones)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() !is PrivacySettingsFragment })
        activity.onBackPressed()
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is PrivacySettingsFragment })
        // Waits up to two seconds for a duplicate without asserting, so the count after it catches
        // a reload that added the section a second time.
        SdkTestSupport.waitUntil(2000) { texts(activity.getCurrentFragment()).count { it == zones } > 1 }
        assertEquals(1, texts(activity.getCurrentFragment()).count { it == zones })
        AppTestSupport.signOut(application)
    }

    @Test
    fun theBuddyBeaconsLocationHistoryIsHeldByTheStandIn() {
        AppTestSupport.signIn(application)
        val activity = launchPastTheSplash().get()
        activity.openFragment(SettingsFragment.newInstance(null, null), null, null, null)
        SdkTestSupport.waitUntil { activity.getCurrentFragment() is SettingsFragment }
        val pages = activity.getCurrentFragment()!!.childFragmentManager
        pages.fragments.filterIsInstance<PreferencesFragment>().single().findPreference<Preference>("buddy_beacon_page")!!.performClick()
        var history: ListPreference? = null
        assertTrue(SdkTestSupport.waitUntil {
            // Polls until the beacon page and its LocationHistory preference exist, and keeps the
            // preference for the change below.
            history = pages.fragments.filterIsInstance<BuddyBeaconSettingsFragment>().singleOrNull()?.findPreference("LocationHistory")
            history != null
        })

        val sent = mutableListOf<String>()
        // Of the request lines passed to the consumer, only the session PUTs are recorded.
        AppTestSupport.server.requestLog = java.util.function.Consumer { if (it.startsWith("PUT /api/community/session")) sent += it }

        // As the choice's dialog hands it on.
        history!!.callChangeListener("neverVisible")

        assertTrue(SdkTestSupport.waitUntil { sent.isNotEmpty() })
        // Putting back an empty consumer stops recording, so later requests don't add to this
        // list.
        AppTestSupport.server.requestLog = java.util.function.Consumer { }
        // Signed in again, his profile comes from the stand-in with the choice.
        AppTestSupport.signOut(application)
        // A fresh sign-in before loading the profile means the choice is checked as the server
        // returns it after the PUT.
        AppTestSupport.signIn(application)
        val profile = SdkTestSupport.await(RepositoryManager.instance(application).userProfile.loadProfile()!!).value
        // The preference value "neverVisible" must come back as the NEVER_VISIBLE enum.
        assertEquals(BuddyBeacon.LocationHistory.NEVER_VISIBLE, profile!!.accountSettings!!.buddyBeacon!!.locationHistory)
        AppTestSupport.signOut(application)
    }

    @Test
    fun theStorageScreenOpensTheOfflineMaps() {
        val activity = launchPastTheSplash().get()
        activity.openFragment(SettingsFragment.newInstance(null, null), null, null, null)

        // Navigates by visible text: first the storage entry, then its offline maps item.
        EditorSteps.click(activity, "Storage and downloads")
        EditorSteps.click(activity, "Offline maps")

        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is OfflineDownloadFragment })
    }

    @Test
    fun withoutAUserThePrivacyPageOffersAReloadInsteadOfZones() {
        val activity = launchPastTheSplash().get()

        // No user is signed in during this test, so the page has no zones to load.
        val page = activity.showPreferences(PrivacyZonesFragment.newInstance("privacy", false))

        assertTrue(SdkTestSupport.waitUntil { texts(page).contains(application.getString(R.string.action_try_reload)) })
        // No row may start with the zones label, whatever count would follow it.
        assertTrue(texts(page).none { it.startsWith(application.getString(R.string.privacy_definedZones)) })
    }

    @Test
    fun theNotificationsPageListsTheChannelsAndOpensTheirSystemSettings() {
        AppTestSupport.signIn(application)
        val manager = application.getSystemService(NotificationManager::class.java)
        val alerts = application.getString(com.zendelix.zugspitzregion.R.string.notification_channel_alerts_id)
        // The alerts channel is set to importance NONE before launch, which is the state that its
        // row below must summarise as Off.
        manager.getNotificationChannel(alerts).importance = NotificationManager.IMPORTANCE_NONE
        val activity = launchPastTheSplash().get()

        activity.openFragment(NotificationSettingsFragment.create(), null, null, null)

        fun page() = activity.getCurrentFragment()?.childFragmentManager?.fragments?.filterIsInstance<PreferenceBaseFragment>()?.singleOrNull()
        // Waits until the page has one row for each channel the system holds.
        assertTrue(SdkTestSupport.waitUntil { page()?.preferenceScreen?.preferenceCount == manager.notificationChannels.size })
        val page = page()!!
        val row = (0 until page.preferenceScreen.preferenceCount).map { page.preferenceScreen.getPreference(it) }
            .single { it.title == application.getString(com.zendelix.zugspitzregion.R.string.notification_channel_alerts) }
        assertEquals("Off", row.summary)
        row.performClick()
        // The click starts the system's settings for that channel id; Robolectric records the
        // intent instead of opening it.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, started.action)
        assertEquals(alerts, started.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        AppTestSupport.signOut(application)
    }

    @Test
    fun theHealthConnectPageShowsTheServersPrivacyPage() {
        val activity = Robolectric.buildActivity(HealthConnectPrivacyActivity::class.java).setup().get()

        val page = activity.supportFragmentManager.findFragmentById(com.zendelix.zugspitzregion.R.id.main_fragment_container)!!
        // Only the part before the query string is compared, so any parameters the page appends
        // don't affect the check.
        assertEquals(AppTestSupport.server.baseUrl + "project/page/privacy", page.requireArguments().getString("url")?.substringBefore('?'))
    }
}
