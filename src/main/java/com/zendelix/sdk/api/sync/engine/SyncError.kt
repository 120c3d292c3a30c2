package com.zendelix.sdk.api.sync.engine

import android.content.Context
import com.zendelix.sdk.api.sync.Repository

/**
 * Why a synchronisation did not finish: no one is signed in, the server could not be reached or
 * refused a change, or the session ended.
 */
class SyncError(val kind: Kind, val repositoryType: Repository.Type?, val message: String?) {

    enum class Kind {
        NOT_LOGGED_IN,
        NETWORK,
        UNAUTHORIZED,
        REJECTED
    }

    /**
     * A text to show the user.
     */
    fun userErrorMessage(context: Context): String = when (kind) {
        Kind.NOT_LOGGED_IN -> "Sign in to synchronise your content."
        Kind.NETWORK -> "The server could not be reached. Your changes are kept on this device and sent later."
        Kind.UNAUTHORIZED -> "Your session has ended. Please sign in again."
        Kind.REJECTED -> "The server did not accept a change" + (message?.let { ": $it" } ?: ".")
    }

    override fun toString(): String = "SyncError($kind, $repositoryType, $message)"
}
