package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.ModuleFragment

/**
 * A page of the server shown under a toolbar with its title (the "url" and "module_title"
 * arguments); the sign-in side pages (activation, password reset, profile merge) use it.
 */
open class WebPageFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context)
        val webView = WebView(context).apply {
            webViewClient = WebViewClient()
            arguments?.getString(ARG_URL)?.let { loadUrl(it) }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    companion object {
        const val ARG_URL = "url"

        fun arguments(url: String?, title: String?): Bundle = Bundle().apply {
            putString(ARG_URL, url)
            putString(ARG_MODULE_TITLE, title)
        }
    }
}
