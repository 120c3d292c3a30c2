package auth

import android.content.Context
import app.auth.AuthManager

/**
 * Hands the session stored from an earlier sign-in to the SDK, before content is loaded at start.
 */
object SessionLoader {

    @JvmStatic
    fun load(context: Context) {
        AuthManager(context).restoreSession(false)
    }
}
