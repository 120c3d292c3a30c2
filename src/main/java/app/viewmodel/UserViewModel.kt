package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user's profile, shared by the screens of an activity. The value is null while no
 * one is signed in; it is loaded again when the profile changes and when the user's content is
 * reset (signing out).
 */
class UserViewModel(application: Application) : AndroidViewModel(application) {

    private val loader = UserLoader(application).also { it.start() }

    val userLiveData: LiveData<User>
        get() = loader

    fun getUser(): LiveData<User> = loader

    fun user(): LiveData<User> = loader

    override fun onCleared() {
        super.onCleared()
        loader.stop()
    }

    internal class UserLoader(application: Application) : ApplicationLiveData<User>(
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
    }

    /**
     * The user of a fragment's activity, for the callers that ask through [provider].
     */
    object Provider {

        fun user(fragment: Fragment): LiveData<User> = get(fragment)
    }

    companion object {

        @JvmField
        val provider = Provider

        /**
         * The user of the fragment's activity (its shared view model's).
         */
        @JvmStatic
        operator fun get(fragment: Fragment): LiveData<User> =
            ViewModelProvider(fragment.requireActivity()).get(UserViewModel::class.java).userLiveData

        @JvmStatic
        fun forFragment(fragment: Fragment): LiveData<User> = get(fragment)

        @JvmStatic
        fun currentUser(fragment: Fragment): LiveData<User> = get(fragment)

        @JvmStatic
        fun userLiveData(fragment: Fragment): LiveData<User> = get(fragment)
    }
}
