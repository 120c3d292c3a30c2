package app.auth

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.community.authentication.Session
import java.io.IOException
import java.util.Date

/**
 * The signed-in user's session across app starts. The session is kept in the app's preferences
 * (as the sign-in stores it) and handed to the SDK's community user module at start.
 */
class AuthManager(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Hands the stored session to the SDK. An expired session is dropped unless [keepExpired] is
     * set; an unreadable one is dropped always.
     */
    fun restoreSession(keepExpired: Boolean) {
        val json = preferences.getString(KEY_SESSION, null) ?: return
        val session = try {
            ObjectMappers.sharedMapper.readValue(json, Session::class.java)
        } catch (e: IOException) {
            null
        }
        val expired = session?.expiresAt?.before(Date()) == true
        if (session == null || session.token == null || (expired && !keepExpired)) {
            preferences.edit().remove(KEY_SESSION).apply()
            return
        }
        OAX(context).community().user().activeSession = session
    }

    /**
     * Keeps [session] for later app starts.
     */
    fun storeSession(session: Session) {
        preferences.edit().putString(KEY_SESSION, ObjectMappers.sharedMapper.writeValueAsString(session)).apply()
    }

    companion object {
        const val PREFERENCES = "auth_session"
        const val KEY_SESSION = "session"
    }
}
