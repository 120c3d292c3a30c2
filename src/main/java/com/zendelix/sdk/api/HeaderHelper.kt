package com.zendelix.sdk.api

import java.util.Locale

/**
 * Values of the headers that every request carries.
 */
internal object HeaderHelper {

    /**
     * The device's languages, most preferred first, each later one weighted 0.1 less:
     * "de-DE,en-GB;q=0.9".
     */
    fun acceptedLanguageHeaderValue(locales: List<Locale>): String =
        locales.mapIndexed { index, locale ->
            val tag = locale.toLanguageTag()
            if (index == 0) tag else "$tag;q=${maxOf(10 - index, 1) / 10.0}"
        }.joinToString(",")

    /**
     * The project's credentials, unless the request brings its own authorization (a session
     * token); null when there is nothing to set.
     */
    fun authorizationHeaderValue(credentials: String?, requestAuthorization: String?): String? =
        if (requestAuthorization != null || credentials.isNullOrEmpty()) null else "Key $credentials"
}
