package helpers

import android.app.Activity
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager

/**
 * What the app does for the activity after the user's own content changed.
 */
object ActivityHelper {

    /**
     * A tour saved from the planner or from a track is brought to the server together with the
     * user's My Map, so My Page (opened next) lists it.
     */
    @JvmStatic
    fun afterTourSaved(activity: Activity?) {
        activity ?: return
        RepositoryManager.instance(activity).requestSync(Repository.Type.TOURS, Repository.Type.MY_MAP)
    }
}
