package app.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LogoutResult

/**
 * A fragment without a view that signs the user out: the server is told, the session on the
 * device ends and the user's content is forgotten. The parent fragment (or the activity) hears
 * the end as its [Listener].
 */
class LogoutFragment : Fragment() {

    interface Listener {
        fun onLogoutFinished(fragment: LogoutFragment, logoutResult: LogoutResult?)
    }

    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (started) return
        started = true
        RepositoryManager.instance(requireContext()).logoutUser().async { signedOut ->
            val listener = parentFragment as? Listener ?: activity as? Listener
            listener?.onLogoutFinished(this, LogoutResult(signedOut == true))
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): LogoutFragment = LogoutFragment()
    }
}
