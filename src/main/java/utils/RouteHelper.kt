package utils

import android.app.Application
import android.content.Context
import app.category.MapController

/**
 * The route a map screen is building to a tapped point.
 */
object RouteHelper {

    /**
     * Starts anew: the map's selected item (the previous target) is let go.
     */
    @JvmStatic
    fun clear(context: Context?) {
        val application = context?.applicationContext as? Application ?: return
        MapController.getInstance(application).selectSnippet(null)
    }
}
