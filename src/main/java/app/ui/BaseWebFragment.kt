package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment

/**
 * A web page inside the app: shows the "url" argument in a WebView titled with "module_title".
 * Links to other schemes (mail, phone, app links) leave the page for the app that handles them.
 */
open class BaseWebFragment : ModuleFragment() {

    protected var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(inflater.context)
        webView = view
        setupWebView(view)
        val toolbar = Toolbar(inflater.context)
        setupToolbar(toolbar)
        val root = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setupRootView(root)
        if (savedInstanceState == null || view.restoreState(savedInstanceState) == null) {
            currentUrl()?.let { view.loadUrl(it) }
        }
        return root
    }

    /**
     * Sets up the page: scripts on, links that [handleUrl] takes are kept out of the page.
     */
    open fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)
        }
    }

    /**
     * True when [url] was handled outside this page.
     */
    open fun handleUrl(url: String?): Boolean = handleUrl(this, url)

    /**
     * A page like this one showing [url]; subclasses keep their own kind.
     */
    open fun newInstanceWithUrl(url: String?): BaseWebFragment = newInstance(url, currentTitle())

    fun currentUrl(): String? = webView?.url ?: arguments?.getString(ARG_URL)

    fun currentTitle(): String? = arguments?.getString(BaseFragment.ARG_MODULE_TITLE)

    fun getOoiSdk(): OAX = oax()

    override fun handleBackPressed(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pages where the user edits content on the web ask for a sync once they are left.
        if (arguments?.getBoolean(ARG_TRIGGER_SYNC_ON_CLOSE) == true && activity?.isChangingConfigurations != true) {
            context?.let { RepositoryManager.instance(it).requestCommunitySync() }
        }
    }

    companion object {
        const val ARG_URL = "url"
        const val ARG_TRIGGER_SYNC_ON_CLOSE = "trigger_sync_on_close"

        @JvmStatic
        @JvmOverloads
        fun newInstance(url: String?, title: String? = null, triggerSyncOnClose: Boolean = false): BaseWebFragment =
            BaseWebFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(BaseFragment.ARG_MODULE_TITLE, title)
                    putBoolean(ARG_TRIGGER_SYNC_ON_CLOSE, triggerSyncOnClose)
                }
            }

        @JvmStatic
        fun create(url: String?, title: String?, triggerSyncOnClose: Boolean): BaseWebFragment =
            newInstance(url, title, triggerSyncOnClose)

        /**
         * Hands a link that is no web page (mail, phone, map or app links) to the app that shows
         * it; true when one took it.
         */
        @JvmStatic
        fun handleUrl(fragment: Fragment, url: String?): Boolean {
            url ?: return false
            val uri = Uri.parse(url)
            if (uri.scheme == "http" || uri.scheme == "https" || uri.scheme == null) {
                return false
            }
            return try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    }
}
