package app.auth

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/**
 * Stand-in for the native sign-in with a third-party provider (Google's sign-in service is not
 * part of this build): it gives no provider token, so native sign-in is not available, unless a
 * test's own call set one with [setPendingToken]. Such a token is handed out once.
 */
object SingleSignOnResults {

    /**
     * The request code under which a native sign-in would report back.
     */
    const val REQUEST_CODE_SIGN_IN = 9001

    private var pending: Pair<SingleSignOnProvider, String>? = null

    @VisibleForTesting
    @JvmStatic
    fun setPendingToken(provider: SingleSignOnProvider, token: String) {
        pending = provider to token
    }

    /**
     * Starts the native sign-in for [fragment]; answers the provider and token when they are
     * there at once, else null.
     */
    @JvmStatic
    fun requestSignIn(fragment: Fragment): Pair<SingleSignOnProvider, String>? = take()

    @JvmStatic
    fun signInWithGoogle(fragment: Fragment): Pair<SingleSignOnProvider, String>? = requestSignIn(fragment)

    @JvmStatic
    fun pending(fragment: Fragment): Pair<SingleSignOnProvider, String>? = requestSignIn(fragment)

    /**
     * The provider and token of a native sign-in's activity result, or null when the result is
     * not one.
     */
    @JvmStatic
    fun fromActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Pair<SingleSignOnProvider, String>? =
        if (requestCode == REQUEST_CODE_SIGN_IN) take() else null

    @JvmStatic
    fun parseActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Pair<SingleSignOnProvider, String>? =
        fromActivityResult(context, requestCode, resultCode, data)

    @Synchronized
    private fun take(): Pair<SingleSignOnProvider, String>? = pending.also { pending = null }
}
