package app.category

import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user's own profile as the device holds it (null when there is none). It is loaded
 * again when the profile changes or the repositories are reset.
 */
class UserProfileLiveData private constructor(application: Application) : ApplicationLiveData<User>(
    application,
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
    Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID),
    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID),
    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID)
) {

    override fun load() {
        val request = RepositoryManager.instance(application).userProfile.loadProfile()
        if (request == null) {
            value = null
        } else {
            request.async { value = it }
        }
    }

    object UserProfileFactory {

        @JvmStatic
        fun create(application: Application): UserProfileLiveData = UserProfileLiveData(application)
    }
}
