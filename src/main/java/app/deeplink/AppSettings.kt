package app.deeplink

import android.content.Context

/**
 * The second component OAApplication creates at start and hands out through
 * getSecondaryComponent. No caller reads anything from it yet.
 */
class AppSettings(@Suppress("UNUSED_PARAMETER") context: Context)
