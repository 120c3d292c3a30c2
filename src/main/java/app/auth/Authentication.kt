package app.auth

import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX

/**
 * Tells [callback] whether a user is signed in; nothing when the fragment is no longer attached.
 */
fun ifAuthenticated(fragment: Fragment, callback: (Boolean) -> Unit) {
    val context = fragment.context ?: return
    callback(OAX(context).community().user().activeSession != null)
}
