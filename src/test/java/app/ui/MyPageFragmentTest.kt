/*
 * Launches the app signed out and opens My Page through its deep link. It checks that the
 * logged-out layout shows, the logged-in layout is gone and "Joint trips" is absent. It then asks
 * the profile, followers and following destinations to open from the page. After a short wait, the
 * same page instance must still be current.
 */
package app.ui

import android.view.View
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.ScreenSteps
import com.zendelix.zugspitzregion.R
import navigation.PageDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * My Page as the app opens it from its link for a signed-out user: sign-in offered, no profile
 * opened.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class MyPageFragmentTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    @Test
    fun signedOutPageOffersSignInAndOpensNoProfile() {
        // No signIn precedes the launch, so the page sees no user.
        val controller = AppTestSupport.launchMain()
        ScreenSteps.open(controller, "zugspitzregion://mypage") { it.getCurrentFragment() is MyPageFragment }
        val activity = controller.get()
        val page = activity.getCurrentFragment() as MyPageFragment
        assertTrue(SdkTestSupport.waitUntil { page.requireView().findViewById<View>(R.id.layout_logged_out).isShown })
        // GONE, not merely hidden: the logged-in layout takes no space.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.layout_logged_in).visibility)
        assertFalse(ScreenSteps.shows(activity, "Joint trips"))

        // The profile, followers and following need a user.
        for (destination in listOf(PageDestination.OPEN_PROFILE, PageDestination.OPEN_FOLLOWERS, PageDestination.OPEN_FOLLOWING)) {
            // Each destination gets null arguments and no signed-in user.
            destination.openDestination(page, null, null)
        }
        // A fixed half-second wait gives any navigation the destinations started time to happen.
        SdkTestSupport.waitUntil(500) { false }
        // assertSame demands the very same instance, so even a new MyPageFragment would fail.
        assertSame(page, activity.getCurrentFragment())
    }
}
