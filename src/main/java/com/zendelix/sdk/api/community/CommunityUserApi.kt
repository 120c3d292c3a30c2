/*
 * Keeps the signed-in session in a companion field that every instance of the class reads and
 * writes, and signs in by posting e-mail and password as JSON. A successful login stores the
 * answered session there before returning, so other modules that read activeSession, such as the
 * contents requests, then send its token. Other answers are turned into result types by status
 * code, with the server's error text when the body has one. The registration URLs all start from
 * community/registration with the navigation and onboarding flags.
 */
package com.zendelix.sdk.api.community

import android.net.Uri
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.util.WorkRequest
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the signed-in user's session for every SDK instance of the app, signs in with e-mail and
 * password (`community/login`) and names the registration pages of the server.
 */
internal class CommunityUserApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityUserModule {

    /**
     * Backed by the companion's field, not an instance field, so a session set through one
     * instance is seen by all.
     */
    override var activeSession: Session?
        get() = sharedSession
        set(value) {
            sharedSession = value
        }

    override fun login(username: String, password: String): BaseRequest<LoginResult> = WorkRequest(oa) {
        // The e-mail and password are sent as a JSON object with the keys email and password.
        val body = ObjectMappers.sharedMapper.writeValueAsBytes(mapOf("email" to username, "password" to password))
        val request = Request.Builder()
            .url(getBaseUriBuilder().appendPath("community").appendPath("login").build().toString())
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        // Only I/O failures become NETWORK_ERROR; any other exception leaves this block.
        try {
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // Example: a 401 answer with body {"error":"bad password"} gives WRONG_CREDENTIALS
                // with the message "bad password"; a 500 gives ERROR.
                when {
                    response.isSuccessful -> {
                        val session = ObjectMappers.sharedMapper.readValue(text, Session::class.java)
                        // Set before the result is returned, so the session is already active when
                        // the caller sees SUCCESS.
                        activeSession = session
                        LoginResult(LoginResult.Type.SUCCESS, session, null)
                    }
                    response.code == 401 -> LoginResult(LoginResult.Type.WRONG_CREDENTIALS, null, errorMessage(text))
                    response.code == 403 -> LoginResult(LoginResult.Type.NOT_ACTIVATED, null, errorMessage(text))
                    else -> LoginResult(LoginResult.Type.ERROR, null, errorMessage(text))
                }
            }
        } catch (e: IOException) {
            // No message, since the answer was either never received or could not be read.
            LoginResult(LoginResult.Type.NETWORK_ERROR, null, null)
        }
    }

    /**
     * The server signs in with e-mail and password only: a provider's token is not taken.
     */
    override fun login(provider: SingleSignOnProvider, token: String): BaseRequest<LoginResult> =
        ResultRequest(LoginResult(LoginResult.Type.NOT_AVAILABLE, null, "Sign-in with ${provider.mRawValue} is not available"))

    override fun prepareLogin(username: String, password: String) {
        // The result isn't handed back to anyone; a success still sets activeSession.
        login(username, password).async(null)
    }

    /**
     * Providers are joined by commas, so USER-chosen providers a and b give providers=a,b, and an
     * empty set gives an empty value.
     */
    override fun getRegistrationUrl(
        showNavigation: Boolean,
        singleSignOnEnabled: Boolean,
        providers: Set<SingleSignOnProvider>,
        showOnboarding: Boolean
    ): String = registrationUri(showNavigation, showOnboarding)
        .appendQueryParameter("sso", singleSignOnEnabled.toString())
        .appendQueryParameter("providers", providers.joinToString(",") { it.mRawValue })
        .build().toString()

    override fun getDirectEmailRegistrationUrl(showNavigation: Boolean, showOnboarding: Boolean): String =
        registrationUri(showNavigation, showOnboarding).appendQueryParameter("direct", "email").build().toString()

    override fun getDirectSingleSignOnUrl(showNavigation: Boolean, provider: SingleSignOnProvider, showOnboarding: Boolean): String =
        registrationUri(showNavigation, showOnboarding).appendQueryParameter("direct", provider.mRawValue).build().toString()

    /**
     * The provider's token travels in the URL itself as a query parameter.
     */
    override fun getNativeSingleSignOnUrl(
        showNavigation: Boolean,
        provider: SingleSignOnProvider,
        token: String,
        showOnboarding: Boolean
    ): String = registrationUri(showNavigation, showOnboarding)
        .appendQueryParameter("direct", provider.mRawValue)
        .appendQueryParameter("token", token)
        .build().toString()

    private fun registrationUri(showNavigation: Boolean, showOnboarding: Boolean): Uri.Builder =
        getBaseUriBuilder().appendPath("community").appendPath("registration")
            .appendQueryParameter("navigation", showNavigation.toString())
            .appendQueryParameter("onboarding", showOnboarding.toString())

    /**
     * Null when the body isn't JSON or has no error field; a failure while parsing is caught
     * rather than thrown.
     */
    private fun errorMessage(body: String): String? =
        runCatching { ObjectMappers.sharedMapper.readTree(body).path("error").asText(null) }.getOrNull()

    private companion object {
        // Volatile so that a session set on one thread is seen on others; reads and writes are not
        // otherwise locked.
        @Volatile
        var sharedSession: Session? = null
    }
}
