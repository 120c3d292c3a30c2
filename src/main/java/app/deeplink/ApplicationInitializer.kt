/*
 * Provides a static init hook that takes the Application; its body is empty.
 */
package app.deeplink

import android.app.Application

internal object ApplicationInitializer {

    @JvmStatic
    fun init(application: Application) {
    }

}
