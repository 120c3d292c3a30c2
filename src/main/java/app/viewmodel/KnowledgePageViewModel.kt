package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The state of the knowledge page dialog: the signed-in user (null while no one is signed in) and
 * whether the dialog asked for a sign-in, so that it can close once the user appears.
 */
class KnowledgePageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Whether a sign-in was asked for from the dialog, and whether My Page opens after it.
     */
    enum class RequestState {
        NONE,
        REQUESTED,
        REQUESTED_WITH_REDIRECT
    }

    var requestState: RequestState = RequestState.NONE

    private val user = SignedInUser(application).also { it.start() }

    fun getUser(): LiveData<User> = user

    override fun onCleared() {
        super.onCleared()
        user.stop()
    }

    private class SignedInUser(application: Application) : ApplicationLiveData<User>(
        application,
        IntentFilter(Repository.Broadcast.ACTION_SYNC_MANAGER_RESET),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, Repository.Broadcast.ANY_ID)
    ) {

        override fun load() {
            val request = RepositoryManager.instance(application).userProfile.loadProfile()
            if (request == null) {
                value = null
            } else {
                request.async { value = it }
            }
        }
    }
}
