/*
 * Checks TokenUrlFragment and SignInFragment from a signed-in and a signed-out start. A signed-in
 * user's page URL gains the session token, and a URL that already carries that token comes back
 * unchanged. A signed-out user's page has any token parameter removed, while the other parameters
 * are kept. SignInFragment.handleUrl accepts only the app's schemes with the registered-user host.
 * After a skipOnboarding link, the fragment's two JavaScript answers return the user to the page
 * opened beneath it.
 */
package app.ui

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import app.auth.ForceRegistrationDialogFragmentTest.Companion.registrationAtStart
import com.zendelix.sdk.OAX
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.showcase.AppTest
import com.zendelix.showcase.AppTestSupport
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.StartupDialogsTest.Companion.launchPastTheSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The web sign-in page and pages opened with the session token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class SignInPagesTest : AppTest() {

    private val application get() = RuntimeEnvironment.getApplication() as OAApplication

    /**
     * It opens the URL under the title "Benefits", lets two seconds pass, and returns the URL the
     * fragment settled on. The cast throws if another fragment has come on top.
     */
    private fun open(activity: MainActivity, url: String): String? {
        activity.openFragment(TokenUrlFragment.newInstance(url, "Benefits"), null, null, null)
        SdkTestSupport.waitUntil(2000) { false }
        return (activity.getCurrentFragment() as TokenUrlFragment).currentUrl()
    }

    @Test
    fun aSignedInUsersPageCarriesTheSessionTokenOnce() {
        AppTestSupport.signIn(application)
        val activity = launchPastTheSplash().get()
        val token = OAX(application).community().user().activeSession!!.token

        // The token is added while the existing lang parameter is kept.
        val url = Uri.parse(open(activity, AppTestSupport.server.baseUrl + "pages/pro?lang=en"))
        assertEquals(token, url.getQueryParameter("token"))
        assertEquals("en", url.getQueryParameter("lang"))

        val withToken = AppTestSupport.server.baseUrl + "pages/pro?token=$token"
        // A URL that already carries the same token comes back unchanged, with no second token
        // parameter.
        assertEquals(withToken, open(activity, withToken))
        AppTestSupport.signOut(application)
    }

    @Test
    fun aSignedOutUsersPageLosesItsToken() {
        // This starts signed out, with the registration dialog shown; dismissing it leaves the
        // main activity usable.
        val (activity, registration) = registrationAtStart()
        registration.dismiss()

        // The stale token value "old" is removed, while lang survives.
        val url = Uri.parse(open(activity, AppTestSupport.server.baseUrl + "pages/pro?token=old&lang=en"))
        assertNull(url.getQueryParameter("token"))
        assertEquals("en", url.getQueryParameter("lang"))
    }

    @Test
    fun theSignInPageTakesOnlyTheAppsOwnLinks() {
        val (activity, registration) = registrationAtStart()
        registration.dismiss()
        activity.openFragment(SignInFragment.newInstance(OAX(application), null), null, null, null)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is SignInFragment })
        val page = activity.getCurrentFragment() as SignInFragment

        // The upper-case scheme is accepted, so scheme matching ignores case. Below, an unknown
        // host, an https scheme and a null URL are each refused.
        assertTrue(page.handleUrl("ZENDELIX://registered-user?next=activation"))
        assertTrue(page.handleUrl("zugspitzregion://registered-user"))
        assertFalse(page.handleUrl("zugspitzregion://unknown-host"))
        assertFalse(page.handleUrl("https://registered-user/"))
        assertFalse(page.handleUrl(null))
    }

    @Test
    fun aRegisteredUserWhoSkipsTheOnboardingIsBackOnThePageBeneath() {
        val (activity, registration) = registrationAtStart()
        registration.dismiss()
        open(activity, AppTestSupport.server.baseUrl + "pages/pro")
        activity.openFragment(SignInFragment.newInstance(OAX(application), null), null, null, null)
        assertTrue(SdkTestSupport.waitUntil { activity.getCurrentFragment() is SignInFragment })
        val page = activity.getCurrentFragment() as SignInFragment
        // The WebView is taken to be the root view's second child.
        val web = shadowOf((page.requireView() as ViewGroup).getChildAt(1) as WebView)

        assertTrue(page.handleUrl("zugspitzregion://registered-user?next=skipOnboarding"))
        // Each call feeds a JSON-quoted string to the latest evaluateJavascript callback, in the
        // order the fragment reads them.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"max@example.com\"")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"summit456\"")
        SdkTestSupport.waitUntil(1000) { false }
        // The TokenUrlFragment opened before sign-in is current again.
        assertTrue(activity.getCurrentFragment() is TokenUrlFragment)
    }
}
