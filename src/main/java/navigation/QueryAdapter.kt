package navigation

import android.content.Context
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import datasource.DataSource
import datasource.RepositoryQueryDataSource

/**
 * Turns queries over the user's own repositories into the data sources of lists; the repository a
 * list is opened on is synchronised, so the list catches up with the server.
 */
class QueryAdapter private constructor(private val repositoryManager: RepositoryManager) {

    fun wrap(query: RepositoryQuery): DataSource {
        repositoryManager.requestSync(query.getType())
        return RepositoryQueryDataSource(query)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): QueryAdapter = QueryAdapter(RepositoryManager.instance(context))
    }
}
