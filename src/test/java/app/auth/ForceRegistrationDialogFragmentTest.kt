/*
 * Drives MainActivity under Robolectric against a test server started once for the class. It
 * checks the registration dialog that a signed-out start shows: skipping it, registering by
 * e-mail, signing in elsewhere, and launching through a link. registrationAtStart launches the
 * activity, advances the paused main looper past the splash and polls until exactly one dialog
 * shows. The tests then act on that dialog and poll the shown fragments, and the app is torn down
 * after each test.
 */
package app.auth

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.ui.GdprConsentFragment
import app.ui.SignInFragment
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.StartupDialogsTest.Companion.click
import com.zendelix.showcase.StartupDialogsTest.Companion.describe
import com.zendelix.showcase.StartupDialogsTest.Companion.shown
import com.zendelix.showcase.StartupDialogsTest.Companion.signedIn
import knowledge.KnowledgePageSliderDialogFragment
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The registration that MainActivity offers a signed-out user at start, once the splash closes;
 * once, also at a launch with a link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class ForceRegistrationDialogFragmentTest {

    /**
     * LoginBottomSheetDialogTest imports registrationAtStart from here, so both classes reach the
     * dialog the same way.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = AppTestSupport.startServer()

        @AfterClass
        @JvmStatic
        fun stopServer() = AppTestSupport.stopServer()

        /** A signed-out start past the splash, showing the registration. */
        fun registrationAtStart(): Pair<MainActivity, ForceRegistrationDialogFragment> {
            // The launch is signed out, and the dialog must not appear until the looper's clock
            // moves.
            val activity = AppTestSupport.launchMain(1000).get()
            // Deferred while the splash shows.
            assertFalse(shown(activity).any { it is ForceRegistrationDialogFragment })
            // Running the main looper two seconds ahead lets the delayed work after the splash
            // run. The dialog is then added asynchronously, which is why the next line polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it is ForceRegistrationDialogFragment } })
            // single fails the test if more than one registration dialog is shown.
            return activity to shown(activity).filterIsInstance<ForceRegistrationDialogFragment>().single()
        }
    }

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @After
    fun tearDown() = AppTestSupport.tearDown()

    @Test
    fun skippingTheRegistrationLeadsToTheWizardButAsksNoConsentOrLocation() {
        val (activity, registration) = registrationAtStart()
        assertEquals("tag_registration_screen_dialog", registration.tag)

        // Presses the button labelled "Skip" inside the dialog's own view.
        click(registration.requireView(), "Skip")

        assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it is KnowledgePageSliderDialogFragment } })
        assertFalse(shown(activity).any { it is ForceRegistrationDialogFragment })
        // After skipping, the wizard is shown, no consent fragment replaces the screen, and
        // lastRequestedPermission stays null because no permission was asked for.
        assertFalse(activity.getCurrentFragment() is GdprConsentFragment)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun registeringByEmailOpensTheServersRegistrationPage() {
        val (activity, registration) = registrationAtStart()

        click(registration.requireView(), "Register with e-mail")

        // The e-mail choice swaps the current fragment for SignInFragment. Its "url" argument must
        // start with the test server's base address and carry direct=email.
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is SignInFragment })
        val url = activity.getCurrentFragment()!!.requireArguments().getString("url")!!
        // Passing the url as the message shows it when the check fails.
        assertTrue(url, url.startsWith(AppTestSupport.server.baseUrl) && url.contains("direct=email"))
        assertFalse(shown(activity).any { it is ForceRegistrationDialogFragment })
    }

    @Test
    fun signingInClosesTheRegistration() {
        val (activity, _) = registrationAtStart()

        // The sign-in happens outside the dialog, so the dialog has to close by itself. describe
        // prints the screen's state if it doesn't.
        AppTestSupport.signIn(application)
        signedIn(activity, application)

        assertTrue(describe(activity).toString(), SdkTestSupport.waitUntil { shown(activity).none { it is ForceRegistrationDialogFragment } })
        // Signing out keeps later tests starting signed out.
        AppTestSupport.signOut(application)
    }

    @Test
    fun aLinkAtLaunchShowsTheRegistrationOnce() {
        // An item's link, and the login link, which asks for the same registration itself.
        for (link in listOf("zugspitzregion://ooi/1001", "zugspitzregion://login")) {
            AppTestSupport.useThisTestsApplication()
            // A VIEW intent carrying the link starts the activity, as opening a link from outside
            // does.
            val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            val activity = controller.get()
            // Three seconds of looper time is past the splash.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue(describe(activity).toString(), SdkTestSupport.waitUntil { shown(activity).any { it is ForceRegistrationDialogFragment } })
            // The condition is never true, so this only waits out the whole timeout, which gives a
            // second dialog time to appear before the count.
            SdkTestSupport.waitUntil(1000) { false }

            // Exactly one dialog must show. The link and the screen description go into the
            // failure message.
            assertEquals(link + describe(activity), 1, shown(activity).count { it is ForceRegistrationDialogFragment })
            // The activity is torn down before the next link's launch.
            controller.pause().stop().destroy()
        }
    }
}
