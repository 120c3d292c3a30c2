package app.deeplink

import android.content.Context
import com.zendelix.sdk.ResultListener
import util.ResourceFactory

/**
 * Context information service.
 */
class ContextService private constructor(val context: Context) {

    /**
     * Always delivers a null result.
     */
    fun fetchResult(listener: ResultListener<String>) {
        // The listener runs synchronously, before fetchResult returns, and always receives null.
        listener.onResult(null)
    }

    fun release() {
    }

    /**
     * The constructor is private, so instances come only from this companion's factory.
     */
    companion object Companion : ResourceFactory<ContextService, Context>(::ContextService) {

        /**
         * Checks if the service is supported; always false.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun isSupported(context: Context): Boolean {
            return false
        }
    }
}
