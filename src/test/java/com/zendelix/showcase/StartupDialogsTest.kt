package com.zendelix.showcase

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.paywall.PaywallCarouselDialogFragment
import app.viewmodel.UserViewModel
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import app.ui.GdprConsentFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.settings.PreferenceStore
import auth.RegistrationSettings
import knowledge.KnowledgePageSliderDialogFragment
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import splash.SplashScreenDialog
import viewmodel.ConsentManager

/**
 * The dialogs at MainActivity's start: the splash, then one of the tutorial wizard, the GDPR
 * consent or the location permission, whose denial offers the paywall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class StartupDialogsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = AppTestSupport.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = AppTestSupport.stopServer()

        fun fragments(manager: FragmentManager): List<Fragment> =
            manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

        fun shown(activity: MainActivity) = fragments(activity.supportFragmentManager)

        /** What shows, for failure messages. */
        fun describe(activity: MainActivity) = shown(activity).map { "${it.javaClass.simpleName}:${it.tag}" } +
            "current ${activity.getCurrentFragment()?.javaClass?.simpleName}"

        /** MainActivity launched, its splash shown and closed after its time. */
        fun launchPastTheSplash(): ActivityController<MainActivity> {
            val controller = AppTestSupport.launchMain(1000)
            assertTrue(shown(controller.get()).any { it is SplashScreenDialog })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            SdkTestSupport.waitUntil(1000) { false }
            assertFalse(shown(controller.get()).any { it is SplashScreenDialog })
            return controller
        }

        /**
         * The signed-in user's profile, from the device, handed to the activity's user view model
         * (which loads it so itself; set here as well because earlier tests' live data, still
         * registered for the repositories' broadcasts, can make the repositories start anew).
         */
        fun signedIn(activity: MainActivity, application: OAApplication) {
            val user = SdkTestSupport.await(RepositoryManager.instance(application).userProfile.loadProfile()!!).value
            (ViewModelProvider(activity).get(UserViewModel::class.java).userLiveData as MutableLiveData<User>).value = user
        }

        fun click(view: View, text: String) {
            fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            assertTrue(find(view)!!.performClick())
        }
    }

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /** A signed-out user who closed the registration for good, so the start shows its dialogs. */
    @Before
    fun registrationDismissed() = RegistrationSettings(application).setDismissed(true)

    @After
    fun tearDown() = AppTestSupport.tearDown()

    @Test
    fun theWizardFollowsTheSplashAndEndsWithTheProPage() {
        val activity = launchPastTheSplash().get()

        assertTrue(describe(activity).toString(), SdkTestSupport.waitUntil { shown(activity).any { it is KnowledgePageSliderDialogFragment } })
        val wizard = shown(activity).filterIsInstance<KnowledgePageSliderDialogFragment>().single()
        assertEquals("tag_tutorial_wizard_dialog", wizard.tag)
        assertTrue(AppTestSupport.texts(wizard.requireView()).contains("Become PRO"))
        // One dialog a start: no consent and no permission request beside the wizard.
        assertFalse(activity.getCurrentFragment() is GdprConsentFragment)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun laterStartsAskForConsentThenLocationAndADenialOffersThePaywallOnceADay() {
        PreferenceStore(application).markShown("tutorial_wizard_dialog")

        var controller = launchPastTheSplash()
        assertTrue(describe(controller.get()).toString(), SdkTestSupport.waitUntil { controller.get().getCurrentFragment() is GdprConsentFragment })
        assertNull(shadowOf(controller.get()).lastRequestedPermission)
        click(controller.get().getCurrentFragment()!!.requireView(), application.getString(com.zendelix.zugspitzregion.R.string.p3_consent_accept))
        assertFalse(ConsentManager.isConsentRequired(application))
        controller.pause().stop().destroy()

        repeat(2) { start ->
            controller = launchPastTheSplash()
            val activity = controller.get()
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            SdkTestSupport.waitUntil(2000) { false }
            // The first denial opens the paywall, the second the same day doesn't.
            assertEquals(start == 0, shown(activity).any { it is PaywallCarouselDialogFragment })
            controller.pause().stop().destroy()
        }
    }
}
