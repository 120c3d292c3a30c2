/*
 * Opens LoginBottomSheetDialog with preset credentials over MainActivity, created to wait for the
 * profile sync. It checks that by the time the listener hears the login finished, the user profile
 * loads from the local repository. The registration dialog from registrationAtStart is dismissed
 * first.
 */
package app.auth

import app.auth.ForceRegistrationDialogFragmentTest.Companion.registrationAtStart
import com.zendelix.sdk.SdkTestSupport
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AppTest
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.zendelix.showcase.OAApplication

/**
 * The login sheet, signing in with the credentials it was opened with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OAApplication::class)
class LoginBottomSheetDialogTest : AppTest() {

    @Test
    fun aLoginThatWaitsForTheProfileEndsWithTheProfileOnTheDevice() {
        val (activity, registration) = registrationAtStart()
        registration.dismiss()
        var profile: User? = null
        var finished = false
        val sheet = LoginBottomSheetDialog.create(credentials = "max@example.com" to "summit456", waitForProfileSync = true)
        sheet.listener = object : LoginFragment.LoginListener {
            override fun onLoginFinished(screen: LoginFragment, loginResult: LoginResult?) {
                // The profile is read before finished is set, so once waitUntil sees the flag,
                // profile already holds whatever the repository had at that moment.
                profile = RepositoryManager.instance(activity).userProfile.loadProfile()?.sync()
                finished = true
            }
        }
        sheet.show(activity.supportFragmentManager, null)

        assertTrue(SdkTestSupport.waitUntil { finished })
        // Null means the profile wasn't on the device when the login finished.
        assertNotNull(profile)
    }
}
