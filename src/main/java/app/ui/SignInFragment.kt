/*
 * Runs a web-based registration and sign-in flow in a WebView and turns app-scheme redirects from
 * those pages into native login, onboarding or navigation steps. The companion factories build the
 * start URL from the community user API and store it in the arguments bundle with a title, a
 * target menu item and flags, and later callbacks read the same keys back. When a page redirects
 * to a known scheme and host, handleUrl reads credentials, or a single sign-on provider and token,
 * out of the page through JavaScript. It then clears cookies and logs in, opens onboarding, shows
 * a login dialog or switches to the target menu item. A native single sign-on result, whether it
 * comes from handleUrl or from onActivityResult, continues in a new instance built by
 * newNativeSignOnRegistration.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.net.toUri
import app.auth.LoginBottomSheetDialog
import app.auth.LoginFragment
import app.auth.SingleSignOnResults
import app.menu.NavItemType
import logging.AppLogger
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.zugspitzregion.R as FlavorR

/**
 * The argument keys "url", "module_title", "target_menu_item_type", "wait_for_profile_sync" and
 * "is_facebook_login" link the factories to handleUrl, startNativeSignOn, setupWebView and
 * onLoginFinished. A key missing from the bundle reads as null or false.
 */
class SignInFragment : BaseWebFragment(), LoginFragment.LoginListener {

    /**
     * The new instance gets a copy of this instance's arguments with "url" replaced, so the title,
     * target menu item, sync flag and any Facebook flag carry over to the next page.
     */
    override fun newInstanceWithUrl(_url: String?): BaseWebFragment =
        SignInFragment().apply {
            Bundle().also { arguments ->
                this@SignInFragment.arguments?.let { originalArguments ->
                    arguments.putAll(originalArguments)
                }
                arguments.putString("url", _url)
                // This only adds the Facebook flag and never clears it. A flag copied from the
                // original arguments stays true even for a URL without the connect path.
                if (_url != null && _url.contains("/alpportal.facebook.connect.ctrl?")) {
                    arguments.putBoolean("is_facebook_login", true)
                }
                setArguments(arguments)
            }
        }

    /**
     * Returns true only when the URL's scheme matches one of two configured schemes and its host
     * matches one of three configured hosts, both compared case-insensitively. A null URL, a URL
     * without a scheme, a foreign scheme or an unknown host all return false.
     */
    override fun handleUrl(url: String?): Boolean {
        val uri = url?.toUri() ?: return false
        val urlsSchemes = listOf(
            getString(FlavorR.string.app_uri_scheme_generic),
            getString(R.string.app__url_scheme)
        )
        val uriScheme = uri.scheme ?: return false

        if (urlsSchemes.any { it.equals(uriScheme, ignoreCase = true) }) {
            when {
                getString(FlavorR.string.app_uri_host_registered_user).equals(uri.host, ignoreCase = true) -> {
                    // The callback runs only after both JavaScript evaluations finish, so cookies
                    // are cleared after the values have been read from the page. With a null
                    // webView, neither the callback nor anything after it runs.
                    fetchUsername(webView) { username, password ->
                        CookieManager.getInstance().removeAllCookies(null)

                        if (username != null && password != null) {
                            // The login is prepared before the community sync is requested and
                            // before this fragment is popped, and the follow-up screens below are
                            // shown after the pop.
                            oax().community().user().prepareLogin(username, password)

                            // Trigger community sync
                            RepositoryManager.instance(requireContext()).requestCommunitySync()

                            navigator()?.popBackStack()

                            AnalyticsTracker.trackLogin()

                            // Check if there is anything more to do
                            when (uri.getQueryParameter("next")) {
                                "activation" -> {
                                    // "activation" opens the activation screen for the username. A
                                    // missing or unrecognised "next" value does nothing beyond the
                                    // pop and the login tracking.
                                    navigator()?.showFragment(ActivationFragment.newInstance(username), null)
                                }

                                "onboarding" -> {
                                    navigator()?.showFragment(
                                        OnboardingLoginFragment.createForLogin(
                                            username,
                                            password,
                                            false,
                                            NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
                                        ),
                                        null
                                    )
                                }

                                "skipOnboarding" -> {
                                    AnalyticsTracker.trackEventName("skip_onboarding")

                                    // When fromRawValue gives null, nothing happens. When the
                                    // target item is already active, it is not handled again.
                                    NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
                                        ?.let { targetMenuItem ->
                                            if (navigator()?.isNavItemActive(targetMenuItem) != true) {
                                                navigator()?.tryHandleNavItem(targetMenuItem, null)
                                            }
                                        }
                                }
                            }
                        } else {
                            AppLogger.error(SignInFragment::class.java.name, "Failed to extract LoginData")
                            navigator()?.popBackStack()
                        }
                    }
                }
                // Unlike the password branch, this branch does not prepare a login itself. It pops
                // this fragment only for "onboarding", while "skipOnboarding" keeps it and passes
                // the provider and token pair to a dialog.
                getString(FlavorR.string.app_uri_host_single_sign_on_user).equals(uri.host, ignoreCase = true) -> {
                    fetchSsoProvider(webView) { singleSignOnProvider, idToken ->
                        CookieManager.getInstance().removeAllCookies(null)

                        if (singleSignOnProvider != null && idToken != null) {
                            // The provider's raw value is recorded as the sign-up method before
                            // the "next" parameter is checked, so it is tracked even when "next"
                            // is missing.
                            AnalyticsTracker.trackSignUpMethod(singleSignOnProvider.mRawValue)

                            // Handle navigation
                            when (uri.getQueryParameter("next")) {
                                "onboarding" -> {
                                    navigator()?.popBackStack()

                                    navigator()?.showFragment(
                                        OnboardingLoginFragment.createForSingleSignOn(
                                            singleSignOnProvider,
                                            idToken,
                                            false,
                                            NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
                                        ),
                                        null
                                    )
                                }

                                "skipOnboarding" -> {
                                    AnalyticsTracker.trackEventName("skip_onboarding")

                                    // Defaults to false when the key is absent. Within these
                                    // factories, only newNativeSignOnRegistration stores it, and
                                    // newInstanceWithUrl copies it along.
                                    val waitForProfileSync = arguments?.getBoolean("wait_for_profile_sync") ?: false
                                    LoginBottomSheetDialog.create(
                                        singleSignOnData = Pair(singleSignOnProvider, idToken),
                                        waitForProfileSync = waitForProfileSync,
                                        targetMenuItem = NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
                                    )
                                        .also { dialog ->
                                            showDialog(dialog, null)
                                        }
                                }
                            }
                        } else {
                            AppLogger.error(SignInFragment::class.java.name, "Failed to extract LoginData")
                            navigator()?.popBackStack()
                        }
                    }
                }
                // The configured host is a format pattern filled in with Google's raw value, so
                // this branch matches only the host built for Google. It still returns true even
                // when requestSignIn gives null and nothing starts here.
                getString(FlavorR.string.app_uri_host_single_sign_on_platform).format(SingleSignOnProvider.GOOGLE.mRawValue).equals(uri.host, ignoreCase = true) -> {
                    // A non-null pair from requestSignIn continues straight away. Results
                    // delivered later through onActivityResult take the same path into
                    // startNativeSignOn.
                    SingleSignOnResults.requestSignIn(this)?.let { (singleSignOnProvider, idToken) ->
                        startNativeSignOn(singleSignOnProvider, idToken)
                    }
                }
                else -> {
                    // A matching scheme with an unknown host is not consumed.
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Opens a new SignInFragment on the native single sign-on URL, carrying over this fragment's
     * sync flag and target menu item. No title is passed, so the new page falls back to the
     * register string.
     */
    fun startNativeSignOn(
        nativeSignOnProvider: SingleSignOnProvider,
        idToken: String
    ) {
        hideKeyboard()
        val waitForProfileSync = arguments?.getBoolean("wait_for_profile_sync") ?: false
        navigator()?.showFragment(
            newNativeSignOnRegistration(
                oa = OAX(requireContext()),
                nativeSignOnProvider = nativeSignOnProvider,
                idToken = idToken,
                waitForProfileSync = waitForProfileSync,
                targetMenuItem = NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
            ),
            null
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun setupWebView(webView: WebView) {
        super.setupWebView(webView)
        // The flag comes from newDirectSignOnRegistration for FACEBOOK, or from newInstanceWithUrl
        // for a connect URL.
        if (arguments?.getBoolean("is_facebook_login") == true) {
            // Facebook login pages get a browser user agent
            webView.settings.userAgentString = "Safari"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Unrelated results give null and are ignored here. A non-null pair is destructured into
        // provider and token.
        SingleSignOnResults.parseActivityResult(requireContext(), requestCode, resultCode, data)?.let { (singleSignOnProvider, idToken) ->
            startNativeSignOn(singleSignOnProvider, idToken)
        }
    }

    /**
     * If a target item is stored and not yet active, the target item is handled. Otherwise,
     * including when the target is null or already active, the COMMUNITY item is tried. The
     * profile page is shown when that attempt does not return true, and nothing is shown when
     * there is no navigator.
     */
    override fun onLoginFinished(fragment: LoginFragment, loginResult: LoginResult?) {
        hideKeyboard()
        val targetMenuItem = NavItemType.fromRawValue(arguments?.getString("target_menu_item_type"))
        if (targetMenuItem != null && navigator()?.isNavItemActive(targetMenuItem) != true) {
            navigator()?.tryHandleNavItem(targetMenuItem, null)
        } else if (navigator()?.tryHandleNavItem(NavItemType.COMMUNITY, null) != true) {
            navigator()?.showFragment(MyPageFragment.newInstance(), null)
        }
    }

    companion object {

        /**
         * Same as an email registration with all defaults: the standard registration URL offering
         * Google single sign-on, onboarding shown and no target menu item.
         */
        @JvmStatic
        fun newInstance(oa: OAX, title: String?): SignInFragment = newEmailRegistration(oa, title)

        @JvmStatic
        fun newEmailRegistration(
            oa: OAX,
            title: String? = null,
            directEmailRegistration: Boolean = false,
            showNavigation: Boolean = true,
            showOnboarding: Boolean = true,
            targetMenuItem: NavItemType? = null
        ): SignInFragment = SignInFragment().apply {
            arguments = Bundle().apply {
                putString(
                    "url",
                    if (directEmailRegistration) {
                        oa.community().user()
                            .getDirectEmailRegistrationUrl(showNavigation, showOnboarding)
                    } else {
                        oa.community().user().getRegistrationUrl(
                            false,
                            oa.context.resources.getBoolean(R.bool.community__single_sign_on__enabled),
                            setOf(SingleSignOnProvider.GOOGLE),
                            showOnboarding
                        )
                    }
                )
                // A null title falls back to the register string. The same fallback applies in the
                // other factories.
                putString("module_title", title ?: oa.context.getString(R.string.register))

                // A null target stores a null string, and fromRawValue later receives null.
                putString("target_menu_item_type", targetMenuItem?.rawValue)
            }
        }

        @JvmStatic
        fun newDirectSignOnRegistration(
            oa: OAX,
            title: String? = null,
            directSignOnProvider: SingleSignOnProvider,
            showOnboarding: Boolean = true,
            targetMenuItem: NavItemType? = null
        ): SignInFragment = SignInFragment().apply {
            arguments = Bundle().apply {
                // Only FACEBOOK sets the flag that setupWebView reads for this direct sign-on
                // page.
                putString("url", oa.community().user().getDirectSingleSignOnUrl(false, directSignOnProvider, showOnboarding))
                putString("module_title", title ?: oa.context.getString(R.string.register))
                if (directSignOnProvider == SingleSignOnProvider.FACEBOOK) {
                    putBoolean("is_facebook_login", true)
                }
                putString("target_menu_item_type", targetMenuItem?.rawValue)
            }
        }

        @JvmStatic
        fun newNativeSignOnRegistration(
            oa: OAX,
            title: String? = null,
            nativeSignOnProvider: SingleSignOnProvider,
            idToken: String,
            waitForProfileSync: Boolean = false,
            showOnboarding: Boolean = true,
            targetMenuItem: NavItemType? = null
        ): SignInFragment = SignInFragment().apply {
            // Cookies are cleared before the URL carrying the ID token is built, so earlier web
            // session cookies are removed before that page loads.
            CookieManager.getInstance()?.removeAllCookies(null)
            arguments = Bundle().apply {
                putString(
                    "url",
                    oa.community().user().getNativeSingleSignOnUrl(
                        false,
                        nativeSignOnProvider,
                        idToken,
                        showOnboarding
                    )
                )
                putString("module_title", title ?: oa.context.getString(R.string.register))
                // Stored only here. handleUrl and startNativeSignOn read it back and default to
                // false.
                putBoolean("wait_for_profile_sync", waitForProfileSync)
                putString("target_menu_item_type", targetMenuItem?.rawValue)
            }
        }

        /**
         * Reads the username first and asks for the password only when the username is non-null.
         * The callback gets either both values or two nulls, never just one.
         */
        fun fetchUsername(
            webView: WebView?,
            callback: (username: String?, password: String?) -> Unit
        ) {
            evaluateNoWrappingQuotes(webView, "oa.i.IRegistrationProcess.getUsername()") { username ->
                if (username == null) {
                    callback(null, null)
                } else {
                    evaluateNoWrappingQuotes(webView, "oa.i.IRegistrationProcess.getPassword()") { password ->
                        if (password != null) {
                            callback(username, password)
                        } else {
                            callback(null, null)
                        }
                    }
                }
            }
        }

        /**
         * The page's provider string is mapped through SingleSignOnProvider.from, and the token is
         * read only when that gives a provider. A null provider or a null token makes the callback
         * receive two nulls.
         */
        fun fetchSsoProvider(
            webView: WebView?,
            callback: (ssoProvider: SingleSignOnProvider?, idToken: String?) -> Unit
        ) {
            evaluateNoWrappingQuotes(webView, "oa.i.IRegistrationProcess.getSsoProvider()") { ssoProvider ->
                val singleSignOnProvider = SingleSignOnProvider.from(ssoProvider)
                if (singleSignOnProvider == null) {
                    callback(null, null)
                } else {
                    evaluateNoWrappingQuotes(webView, "oa.i.IRegistrationProcess.getSsoToken()") { ssoToken ->
                        if (ssoToken != null) {
                            callback(singleSignOnProvider, ssoToken)
                        } else {
                            callback(null, null)
                        }
                    }
                }
            }
        }

        /**
         * Evaluates [jsFunction] and passes its result without wrapping quotes,
         * or `null` for an empty or `"null"` result.
         */
        private fun evaluateNoWrappingQuotes(
            webView: WebView?,
            jsFunction: String,
            callback: (result: String?) -> Unit
        ) {
            // evaluateJavascript reports the result as JSON text, so a JavaScript string comes
            // back with quotes and a JavaScript null comes back as "null". For example, a returned
            // "abc" with quotes reaches the callback as abc.
            webView?.evaluateJavascript(jsFunction) { result: String? ->
                if (result.isNullOrEmpty() || result.equals("null", ignoreCase = true)) {
                    callback(null)
                } else {
                    // All three checks must hold before the quotes are stripped. A lone quote
                    // character has length 1, so it is passed on unchanged, as are unquoted
                    // results such as 42 or true.
                    if (result.startsWith("\"") && result.endsWith("\"") && result.length >= 2) {
                        result.substring(1, result.length - 1).also {
                            callback(it)
                        }
                    } else {
                        callback(result)
                    }
                }
            }
        }
    }
}
