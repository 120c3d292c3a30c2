package com.zendelix.sdk

import android.content.Context

/**
 * The SDK for one caller; the configuration is shared by all.
 */
open class OA(context: Context) : OABase(context) {

    companion object {

        @Volatile
        private var sharedConfiguration: Configuration? = null

        @JvmStatic
        fun getSharedConfiguration(): Configuration? = sharedConfiguration

        @JvmStatic
        fun setSharedConfiguration(configuration: Configuration?) {
            sharedConfiguration = configuration
        }
    }
}
