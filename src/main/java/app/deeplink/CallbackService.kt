package app.deeplink

import android.content.Context
import util.ResourceFactory

class CallbackService constructor(val context: Context) {

    /**
     * Calls the callback with a null value.
     */
    fun requestValue(callback: (String?) -> Unit) {
        // Runs before requestValue returns, on the caller's thread.
        callback(null)
    }

    companion object Companion : ResourceFactory<CallbackService, Context>(::CallbackService)
}
