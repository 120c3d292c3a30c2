/*
 * Keeps recent search suggestions in shared preferences, each stored as JSON under its save time
 * in milliseconds. addSuggestion writes an entry and then calls readEntries to prune storage.
 * Pruning drops non-numeric keys and keeps at most ten newest distinct suggestions, deleting the
 * rest. loadSuggestions parses the kept entries, deletes unreadable ones and caches the list.
 * findSuggestions filters that cache, or loads it when the cache is null, and addSuggestion and
 * clearAll reset the cache.
 */
package search

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.navigation.R
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.search.Suggestion
import java.io.IOException

class RecentSearchStore private constructor(val context: Context) {

    companion object Factory {

        private const val PREFERENCES = "recent_search_preferences"
        private const val MAX_ENTRIES = 10

        @JvmStatic
        fun getInstance(context: Context): RecentSearchStore {
            return RecentSearchStore(context)
        }

    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val mapper: ObjectMapper = ObjectMappers.getSharedValidatingMapper()

    private var cachedSuggestions: List<Suggestion>? = null

    /**
     * Matching uses case-sensitive substring search on the title, then the optional type, then
     * keeps the first limit items in newest-first order. An empty cached list is still used; only
     * a null cache triggers loading.
     */
    fun findSuggestions(limit: Int = 10, query: String? = null, type: Suggestion.Type? = null): List<Suggestion> {
        return cachedSuggestions?.filter {
            query == null || it.title.contains(query)
        }?.filter {
            type == null || it.type == type
        }?.take(limit)
            // LoadSuggestions
            ?: loadSuggestions()
                .filter {
                    query == null || it.title.contains(query)
                }.filter {
                    type == null || it.type == type
                }.take(limit)
    }

    private fun loadSuggestions(): List<Suggestion> {
        val result = readEntries()
        val suggestions = mutableListOf<Suggestion>()
        val deadKeys = mutableListOf<String>()
        // Entries map JSON text to timestamp. A failed parse deletes the stored timestamp key, so
        // that entry is not read again.
        result.forEach { (key, timestamp) ->
            try {
                val suggestion = mapper.readValue(key, Suggestion::class.java)
                suggestions.add(suggestion)
            } catch (e: IOException) {
                // Corrupted
                deadKeys.add(timestamp.toString())
            }
        }
        removeKeys(deadKeys)
        cachedSuggestions = suggestions
        return suggestions
    }

    private fun readEntries(): Map<String, Long> {
        val keys = prefs.all.keys
        val numericKeys = mutableListOf<Long>()
        val deadKeys = mutableListOf<String>()
        keys.forEach { key ->
            val numeric = key.toLongOrNull()
            if (numeric != null) {
                numericKeys.add(numeric)
            } else {
                deadKeys.add(key)
            }
        }
        // Sort by timestamp, latest first, then take $MAX_ENTRIES
        // Also remove duplicates
        numericKeys.sortWith(::compareTimestampsDesc)
        // mutableMapOf keeps insertion order, so the result stays newest-first. Example: at
        // timestamps 300, 200 and 100, if 300 and 200 hold the same JSON, 300 is kept and 200 is
        // skipped.
        val sortedEntries = mutableMapOf<String, Long>()
        var amount = 0
        for (timestamp in numericKeys) {
            // Timestamps whose value is absent are skipped.
            val key = prefs.getString(timestamp.toString(), null) ?: continue
            // Remove duplicates
            if (sortedEntries.containsKey(key)) {
                continue
            }
            sortedEntries[key] = timestamp
            amount++
            // Only take MAX_ENTRIES
            if (amount == MAX_ENTRIES) {
                break
            }
        }
        // Remove older entries
        numericKeys.filterNot {
            // Every timestamp not kept is deleted, which covers duplicates and anything past the
            // tenth entry.
            sortedEntries.values.contains(it)
        }.forEach {
            deadKeys.add(it.toString())
        }
        removeKeys(deadKeys)
        return sortedEntries
    }

    private fun removeKeys(keys: List<String>) {
        val prefsEditor = prefs.edit()
        keys.forEach {
            prefsEditor.remove(it)
        }
        prefsEditor.apply()
    }

    fun addSuggestion(suggestion: Suggestion?) {
        // Null, invalid and current-location suggestions are never stored.
        if (suggestion == null || !suggestion.isValid || suggestion.title == context.getString(R.string.current_location)) {
            return
        }
        try {
            val json = mapper.convertValue(suggestion, ObjectNode::class.java)
            val jsonString = mapper.writeValueAsString(json)
            // Two additions in the same millisecond share a key, so the second replaces the first.
            prefs.edit().putString(System.currentTimeMillis().toString(), jsonString).apply()
            // Remove "too many entries" if necessary
            readEntries()
            // Clearing the cache makes the next findSuggestions call reload from the pruned
            // storage.
            cachedSuggestions = null
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }
    }

    fun clearAll() {
        prefs.edit().clear().apply()
        cachedSuggestions = null
    }

}

private fun compareTimestampsDesc(first: Long, second: Long): Int {
    // Negating the comparison sorts larger, newer timestamps first.
    return -first.compareTo(second)
}
