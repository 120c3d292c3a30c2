package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/**
 * The signed-in user. The app's sign-in sets [activeSession]; the community calls that need a
 * signed-in user send its token, and answer that no one is signed in while it is null.
 */
interface CommunityUserModule : BaseModule {

    var activeSession: Session?

    /**
     * Signs in with e-mail and password; a successful sign-in becomes the [activeSession].
     */
    fun login(username: String, password: String): BaseRequest<LoginResult>

    /**
     * Signs in with a token of a third-party provider.
     */
    fun login(provider: SingleSignOnProvider, token: String): BaseRequest<LoginResult>

    /**
     * Starts signing in with the credentials a registration page handed over, without waiting.
     */
    fun prepareLogin(username: String, password: String)

    fun getRegistrationUrl(showNavigation: Boolean, singleSignOnEnabled: Boolean, providers: Set<SingleSignOnProvider>, showOnboarding: Boolean): String

    fun getDirectEmailRegistrationUrl(showNavigation: Boolean, showOnboarding: Boolean): String

    fun getDirectSingleSignOnUrl(showNavigation: Boolean, provider: SingleSignOnProvider, showOnboarding: Boolean): String

    fun getNativeSingleSignOnUrl(showNavigation: Boolean, provider: SingleSignOnProvider, token: String, showOnboarding: Boolean): String
}
