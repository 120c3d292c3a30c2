package com.zendelix.showcase

import android.content.Context
import android.content.Intent

/**
 * Intents that start the skyline view, an activity of its own.
 */
object IntentFactory {

    const val ACTION_SKYLINE = "com.zendelix.skyline.action.START"
    const val EXTRA_ANALYTICS_ENABLED = "analytics_enabled"

    @JvmStatic
    fun createIntent(context: Context, analyticsEnabled: Boolean): Intent =
        Intent(ACTION_SKYLINE)
            .setPackage(context.packageName)
            .putExtra(EXTRA_ANALYTICS_ENABLED, analyticsEnabled)
}
