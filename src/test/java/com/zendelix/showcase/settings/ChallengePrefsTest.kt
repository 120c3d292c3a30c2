/*
 * Drives My Page's challenges entry twice in one signed-in session: the first opening must show
 * the knowledge dialog and set the ChallengePrefs onboarding flag, and the second must go straight
 * to the challenges list. The same MyPageFragment instance is kept so the test can prove that back
 * returns to it. The sign-out at the end keeps the signed-in state out of later tests.
 */
package com.zendelix.showcase.settings

import app.ui.EditorSteps
import app.ui.MyChallengesFragment
import app.ui.MyPageFragment
import app.ui.OoiDetailFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.StartupDialogsTest.Companion.launchPastTheSplash
import com.zendelix.showcase.StartupDialogsTest.Companion.shown
import com.zendelix.zugspitzregion.R
import navigation.PageDestination
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The challenges onboarding flag behind My Page's challenges, and a challenge of his opened from them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class ChallengePrefsTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun myPagesChallengesShowTheOnboardingOnceThenTheUsersChallenges() {
        AppTestSupport.signIn(application)
        val activity = launchPastTheSplash().get()
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val myPageItem = (0 until bottomBar.menu.size()).map { bottomBar.menu.getItem(it) }.first { it.title == "My page" }
        bottomBar.selectedItemId = myPageItem.itemId
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is MyPageFragment })
        val myPage = activity.getCurrentFragment() as MyPageFragment
        // The flag has to start unset, or the first OPEN_CHALLENGES below would skip the
        // onboarding branch and open the list.
        assertFalse(ChallengePrefs(application).isOnboardingShown())

        PageDestination.OPEN_CHALLENGES.openDestination(myPage, null, null)
        assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it.tag == "challenge_knowlegde_page_dialog" } })
        assertTrue(ChallengePrefs(application).isOnboardingShown())
        // Showing the dialog is enough to set the flag, while the list itself has not opened yet.
        assertFalse(activity.getCurrentFragment() is MyChallengesFragment)
        // The onboarding's "Show all" opens the user's challenges.
        EditorSteps.click(activity, "Show all")
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is MyChallengesFragment })
        activity.onBackPressed()
        // The identity check (===), not a type check, proves that back popped to the same page
        // rather than building a new one.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() === myPage })

        // With the flag now set, the same call skips the dialog and opens the list directly.
        PageDestination.OPEN_CHALLENGES.openDestination(myPage, null, null)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is MyChallengesFragment })
        // A challenge he takes part in, stored on the device, opens from its row.
        EditorSteps.click(activity, "Summer Summit Challenge 2024")
        // The detail screen is matched by the ooi_id argument it was opened with, not by its
        // title.
        assertTrue(SdkTestSupport.waitUntil { (activity.getCurrentFragment() as? OoiDetailFragment)?.arguments?.getString("ooi_id") == "1501" })
        AppTestSupport.signOut(application)
    }
}
