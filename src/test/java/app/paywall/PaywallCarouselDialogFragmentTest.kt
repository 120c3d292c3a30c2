/*
 * Drives the paywall through the app's pro deep link: each test launches past the splash, hands
 * the link to the running activity and waits for a PaywallCarouselDialogFragment among the shown
 * fragments. A signed-in user who taps the highlighted offer buys nothing, since the store reports
 * no price; a signed-out user gets the login prompt instead.
 */
package app.paywall

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.StartupDialogsTest.Companion.launchPastTheSplash
import com.zendelix.showcase.StartupDialogsTest.Companion.shown
import com.zendelix.zugspitzregion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import purchase.PurchaseManager

/**
 * The paywall that the app's Pro link opens: the stand-in's carousel and offer; the store (the
 * billing stand-in) sells nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class PaywallCarouselDialogFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun theProLinkShowsTheCarouselAndTheStoreSellsNothing() {
        // Signing in first keeps the tap on the offer from being diverted to the login prompt, as
        // the second test shows for a signed-out user.
        AppTestSupport.signIn(application)
        val controller = launchPastTheSplash()
        val activity = controller.get()

        // newIntent delivers the link to the activity that is already running, the way a link
        // opened while the app is in front arrives.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://pro")))

        assertTrue(SdkTestSupport.waitUntil {
            // The carousel's texts load after the dialog appears, so the wait is for its content,
            // not just the fragment.
            shown(activity).filterIsInstance<PaywallCarouselDialogFragment>().any {
                AppTestSupport.texts(it.requireView()).containsAll(listOf("Highlights of the season", "Up to the summit",
                    "Cancel at any time", "Terms of use"))
            }
        })
        val paywall = shown(activity).filterIsInstance<PaywallCarouselDialogFragment>().single()
        // The store names no price: the offer's buttons stay without one, and a tap buys nothing.
        val proPlus = paywall.requireView().findViewById<TextView>(R.id.highlightedButton)
        assertEquals("", proPlus.text.toString())
        proPlus.performClick()
        // A condition that is never true just lets about a second pass so any purchase flow can
        // run; the result is ignored.
        SdkTestSupport.waitUntil(1000) { false }
        assertFalse(PurchaseManager.isPurchased(application))
        // Leaves the user signed out again once the test is done.
        AppTestSupport.signOut(application)
    }

    @Test
    fun aSignedOutUserIsAskedToSignInBeforeBuying() {
        val controller = launchPastTheSplash()
        val activity = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zugspitzregion://pro")))
        // A non-empty footer title shows the paywall's content has loaded, so the button tapped
        // next belongs to a filled paywall.
        assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it is PaywallCarouselDialogFragment && it.view?.findViewById<TextView>(R.id.footerTitle)?.text?.isNotEmpty() == true } })

        shown(activity).filterIsInstance<PaywallCarouselDialogFragment>().single()
            .requireView().findViewById<TextView>(R.id.highlightedButton).performClick()

        assertTrue(SdkTestSupport.waitUntil { shown(activity).any { it.tag == "ask_to_login_dialog" } })
    }
}
