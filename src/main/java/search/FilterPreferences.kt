/*
 * Saves one search filter as a query string in private shared preferences under a single key and
 * rebuilds it on load. saveFilter first strips paging, free-text query, bounding box, quantity
 * format, translation and suggest-type parameters, so only the lasting filter choices are stored.
 * loadFilter parses whatever string was saved last. Each getInstance call builds a new object over
 * the same preferences file.
 */
package search

import android.content.Context
import android.content.SharedPreferences
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.search.SearchQuery

class FilterPreferences(context: Context) {

    companion object Factory {

        private const val PREFERENCES = "search_preferences"
        private const val FILTER_QUERY_KEY = "filter_query"

        @JvmStatic
        fun getInstance(context: Context): FilterPreferences {
            return FilterPreferences(context)
        }

    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun saveFilter(value: FilterQueryX) {
        val ignored = listOf(
            FilterQuery.ParameterName.START_INDEX.mRawValue,
            FilterQuery.ParameterName.COUNT.mRawValue,
            FilterQuery.ParameterName.FULLY_TRANSLATED_LANGUAGES.mRawValue,
            FilterQuery.ParameterName.QUERY.mRawValue,
            FilterQuery.ParameterName.QUANTITY_FORMAT.mRawValue,
            FilterQuery.ParameterName.BOUNDING_BOX.mRawValue,

            SearchQuery.ParameterName.SUGGEST_TYPE.rawValue
        )

        // Each save overwrites the earlier value under the one key. apply writes to disk
        // asynchronously.
        val filterEditor = prefs.edit()
        filterEditor
            .putString(FILTER_QUERY_KEY, value
                .newBuilder()
                .apply { ignored.forEach { remove(it) } }
                .build()
                .asQueryString())
            .apply()
    }

    fun loadFilter(): FilterQueryX {
        return FilterQueryX.builder()
            .fillFrom(prefs.getString(FILTER_QUERY_KEY, null))
            .build()
    }

}
