package app.ui

import android.net.Uri
import android.os.Bundle
import app.viewmodel.UserViewModel

class TokenUrlFragment : BaseWebFragment() {

    private fun handleTokenRedirect() {
        val url = currentUrl() ?: return
        val token = getOoiSdk().communityX().user().activeSession?.token
        val uri = Uri.parse(url)

        // First check if the user is logged in and that the token was not attached to the url already
        if (token != null && uri.getQueryParameter(PARAM_TOKEN).isNullOrEmpty()) {
            val newUrl = appendToken(uri, token)
            // Replace the current page with the updated url
            navigator()?.clearBackStack()
            navigator()?.showFragment(newInstance(newUrl.toString(), currentTitle()), null)
            // Else if the user is logged out and there's a token attached, remove it
        } else if (token == null && !uri.getQueryParameter(PARAM_TOKEN).isNullOrEmpty()) {
            val newUrl = stripTokenParameter(uri)
            // Replace the current page with the updated url
            navigator()?.clearBackStack()
            navigator()?.showFragment(newInstance(newUrl.toString(), currentTitle()), null)
        }
    }

    private fun appendToken(uri: Uri, token: String): Uri = uri.buildUpon()
        .appendQueryParameter(PARAM_TOKEN, token)
        .build()

    private fun stripTokenParameter(uri: Uri): Uri {
        val parameterKeys: Set<String> = uri.queryParameterNames

        val builder = uri.buildUpon().clearQuery()
        parameterKeys.forEach {
            if (it != PARAM_TOKEN) {
                builder.appendQueryParameter(it, uri.getQueryParameter(it))
            }
        }

        return builder.build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UserViewModel.provider.user(this).observe(lifecycleOwner()) {
            handleTokenRedirect()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleTokenRedirect()
    }

    companion object {

        private const val PARAM_TOKEN = "token"

        @JvmStatic
        fun newInstance(url: String, title: String? = null, triggerSyncOnClose: Boolean = false): TokenUrlFragment {
            val fragment = TokenUrlFragment()
            fragment.arguments = Bundle().apply {
                putString("url", url)
                putString("module_title", title)
                putBoolean(BaseWebFragment.ARG_TRIGGER_SYNC_ON_CLOSE, triggerSyncOnClose)
            }
            return fragment
        }

    }

}
