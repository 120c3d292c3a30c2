package startup

import android.content.Context
import com.zendelix.sdk.api.sync.RepositoryManager

/**
 * The work done once when the app opens: the user's own content is synchronised with the server.
 */
object StartupTasks {

    @JvmStatic
    fun run(context: Context) {
        RepositoryManager.instance(context).requestCommunitySync()
    }
}
