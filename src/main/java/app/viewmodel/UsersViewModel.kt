/*
 * Loads a list of users by id as live data. It creates one loader on the first loadUsers call and
 * returns that loader on later calls, whatever ids they pass. fetch uses default caching and
 * refresh forces the UPDATE policy; both set value from the async result. onCleared cancels the
 * loader.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.User

class UsersViewModel(application: Application) : AndroidViewModel(application) {

    private var usersData: ApplicationLiveData<List<User>>? = null

    override fun onCleared() {
        super.onCleared()
        usersData?.cancel()
    }

    fun loadUsers(ids: List<String>): LiveData<List<User>> {
        return usersData
            ?: UsersData(ids, getApplication())
                .also {
                    usersData = it
                    // Loading is started here, on creation, so it happens only once per view
                    // model.
                    it.load()
                }
    }

    private class UsersData(private val ids: List<String>, application: Application) :
        ApplicationLiveData<List<User>>(application, null) {

        override fun fetch() {
            oa.contents()
                .loadUsers(ids)
                .async { resolved -> value = resolved }
        }

        override fun refresh() {
            oa.contents()
                .loadUsers(ids, CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
                .async { resolved -> value = resolved }
        }
    }
}
