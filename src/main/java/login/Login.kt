package login

import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX

/**
 * Hands [result] whether a user is signed in, for actions that need one.
 */
fun Fragment.requireLogin(result: (Boolean) -> Unit) {
    result(OAX(requireContext()).communityX().user().activeSession != null)
}
