package app.ui

import android.net.Uri
import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.BaseFragment

/**
 * The server's page where a user asks for a new password.
 */
class PasswordResetFragment : BaseWebFragment() {

    companion object {
        @JvmStatic
        fun newInstance(oa: OAX): PasswordResetFragment = PasswordResetFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, oa.getConfiguration().apiServer.url?.let { "${it.trimEnd('/')}/community/password-reset" })
                putString(BaseFragment.ARG_MODULE_TITLE, oa.context.getString(R.string.password_reset_title))
            }
        }

        /**
         * The same page for the reset link of the e-mail: the page takes the link's [token].
         */
        @JvmStatic
        fun newInstance(oa: OAX, token: String): PasswordResetFragment = newInstance(oa).apply {
            requireArguments().getString(ARG_URL)?.let {
                requireArguments().putString(ARG_URL, Uri.parse(it).buildUpon().appendQueryParameter("token", token).build().toString())
            }
        }
    }
}
