package app.category

import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user's profile as the device holds it (null when no one is signed in or the
 * profile was not synchronised yet). It is loaded again when the profile or the sign-in changes.
 * Edits made with [update] are kept as the value until [savePendingChanges] writes them. The
 * app's instance listens and loads from its creation on, so readers that don't observe it (the
 * signed-in checks of a page's actions) find the profile.
 */
class AppRepositories private constructor(application: Application) : ApplicationLiveData<User>(
    application,
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
    IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_SAFE_RESET),
    Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID),
    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID),
    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID)
) {

    private var pendingChanges = false

    /**
     * The app's instance listens from its creation on (see above): a holder's stop leaves it
     * listening for the other holders and readers.
     */
    override fun propagateInactive() {
    }

    override fun load() {
        // Unsaved edits are not replaced by the stored profile.
        if (pendingChanges) return
        val request = RepositoryManager.instance(application).userProfile.loadProfile()
        if (request == null) {
            value = null
        } else {
            request.async { if (!pendingChanges) value = it }
        }
    }

    /**
     * Replaces the profile with an edited one, to be written by [savePendingChanges].
     */
    fun update(user: User) {
        pendingChanges = true
        updateValue(user)
    }

    /**
     * Writes an edited profile on the device at once and has it sent to the server.
     */
    fun publish(user: User) {
        update(user)
        savePendingChanges()
    }

    fun hasPendingChanges(): Boolean = pendingChanges

    /**
     * Writes the edited profile on the device and has it synchronised.
     */
    fun savePendingChanges() {
        val user = value ?: return
        pendingChanges = false
        val manager = RepositoryManager.instance(application)
        manager.userProfile.update(user)?.async { saved ->
            if (saved != null) manager.requestSync(Repository.Type.USER_PROFILE)
        }
    }

    companion object {

        private var instance: AppRepositories? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): AppRepositories =
            instance?.takeIf { it.application === application }
                ?: AppRepositories(application).apply { start() }.also { instance = it }
    }
}

/**
 * The signed-in user's profile on the device, as the profile screens name it.
 */
typealias UserProfileLiveData = AppRepositories

typealias ProfileRepository = AppRepositories
