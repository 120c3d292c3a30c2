/*
 * Checks that AuthManager.restoreSession turns a session kept in shared preferences back into the
 * SDK's active session. It uses one stored session whose expiry is still ahead and one whose
 * expiry has passed, and the expired one is restored only when the call gets true. Each step
 * clears the active session first, so only restoreSession can have set it, and tearDown clears it
 * again.
 */
package app.auth

import android.app.Application
import android.content.Context
import com.zendelix.sdk.OAX
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes the session JSON under AuthManager's own preferences name and key. commit makes it
     * stored before restoreSession reads it, and only the expiry differs between calls.
     */
    private fun store(expiresAt: String) = context.getSharedPreferences(AuthManager.PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString(AuthManager.KEY_SESSION, """{"token":"t-1","userId":"200","username":"Anna","expiresAt":"$expiresAt"}""").commit()

    private fun activeSession() = OAX(context).community().user().activeSession

    @After
    fun tearDown() {
        OAX(context).community().user().activeSession = null
    }

    @Test
    fun aStoredSessionIsRestoredUnlessItExpired() {
        store("2999-01-01T00:00:00.000+00:00")
        AuthManager(context).restoreSession(false)
        assertEquals("t-1", activeSession()?.token)

        OAX(context).community().user().activeSession = null
        store("2000-01-01T00:00:00.000+00:00")
        // Even though it has expired, passing true restores the stored session, with the userId
        // taken from the JSON above.
        AuthManager(context).restoreSession(true)
        assertEquals("200", activeSession()?.userId)

        OAX(context).community().user().activeSession = null
        // From here on neither flag brings the expired session back.
        AuthManager(context).restoreSession(false)
        assertNull(activeSession())
        // The expired session is gone for good.
        AuthManager(context).restoreSession(true)
        assertNull(activeSession())
    }
}
