package app.storage

import android.content.Context

/**
 * The ids of the user's tracks that My Page leaves out when it shows the latest one.
 */
class ExcludedIdsStore(context: Context) {

    private val preferences = context.getSharedPreferences("excluded_ids", Context.MODE_PRIVATE)

    /**
     * The ids left out; null when there are none.
     */
    fun get(): Set<String>? = preferences.getStringSet(KEY_IDS, null)?.takeIf { it.isNotEmpty() }?.toSet()

    private companion object {
        const val KEY_IDS = "ids"
    }
}
