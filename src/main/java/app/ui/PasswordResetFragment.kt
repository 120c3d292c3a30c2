package app.ui

import com.zendelix.navigation.R
import com.zendelix.sdk.OAX

/**
 * The server's page where a user asks for a new password.
 */
class PasswordResetFragment : WebPageFragment() {

    companion object {
        @JvmStatic
        fun newInstance(oa: OAX): PasswordResetFragment = PasswordResetFragment().apply {
            val url = oa.getConfiguration().apiServer.url?.let { "${it.trimEnd('/')}/community/password-reset" }
            arguments = arguments(url, oa.context.getString(R.string.password_reset_title))
        }
    }
}
