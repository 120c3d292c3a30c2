package com.zendelix.sdk

import android.content.Context

/**
 * The SDK with the app's own modules on top.
 */
class OAX(context: Context) : OA(context)
