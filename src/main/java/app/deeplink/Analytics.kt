/*
 * Analytics entry points whose bodies are all empty, so every call does nothing.
 */
package app.deeplink

import android.app.Application

object Analytics {
    fun setActive(active: Boolean) {

    }

    fun trackSignUp(signUpMethod: String) {

    }

    @JvmStatic
    fun initialize(application: Application) {

    }

}
