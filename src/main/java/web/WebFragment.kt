/*
 * Shows a web page in a WebView built in code, with JavaScript enabled. The page state is saved
 * with the instance state and restored when the screen is recreated. The url argument is loaded
 * only when nothing was restored.
 */
package web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zendelix.showcase.framework.ScreenFragment

/**
 * A screen that shows one web page, the "url" argument, and follows its links in place.
 */
class WebFragment : ScreenFragment() {

    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(inflater.context)
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        webView = view
        // restoreState returns null when the bundle holds no saved WebView state. In that case the
        // url is loaded again.
        if (savedInstanceState == null || view.restoreState(savedInstanceState) == null) {
            arguments?.getString(ARG_URL)?.let { view.loadUrl(it) }
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Once the view is gone, the field is null and nothing is saved for the page.
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // Cleared so the fragment no longer refers to the destroyed view.
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String?): WebFragment = WebFragment().apply {
            // A null url is stored as it is, and then no page is loaded.
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}
