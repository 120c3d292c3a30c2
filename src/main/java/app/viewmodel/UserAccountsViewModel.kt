/*
 * Holds a user repository and a connected-accounts loader, each created and activated on first
 * request and reused afterwards. refresh refetches whichever exists, and updateUser publishes new
 * user data only after user() has run. onCleared stops and deactivates both.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.AppRepositories
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.ConnectedAccount
import com.zendelix.sdk.objects.ooi.verbose.User

class UserAccountsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until connectedAccounts first runs.
     */
    private var accountsResource: ApplicationLiveData<List<ConnectedAccount>>? = null

    /**
     * Set by user() to the instance from AppRepositories.getInstance, so activation calls here act
     * on that shared object.
     */
    private var userResource: AppRepositories? = null

    /**
     * stop is called only on an active repository; onInactive then balances the onActive done
     * in user().
     */
    override fun onCleared() {
        super.onCleared()
        userResource?.takeIf { it.isActive }?.stop()
        userResource?.onInactive()
        accountsResource?.onInactive()
    }

    fun connectedAccounts(): LiveData<List<ConnectedAccount>> {
        accountsResource?.let { return it }
        return ConnectedAccountsLoader(getApplication()).also { connectedAccountsLoader ->
            accountsResource = connectedAccountsLoader
            connectedAccountsLoader.onActive()
        }
    }

    fun refresh() {
        // Each fetch is skipped while its getter has not yet been called.
        userResource?.fetch()
        accountsResource?.fetch()
    }

    fun user(): LiveData<User> = userResource ?: AppRepositories.getInstance(getApplication()).also {
        it.onActive()
        userResource = it
    }

    fun updateUser(updatedData: User) {
        // Does nothing before user() has been called.
        userResource?.publish(updatedData)
    }


    class ConnectedAccountsLoader(application: Application) : ApplicationLiveData<List<ConnectedAccount>>(application) {

        /**
         * fetch and reload run the same load.
         */
        override fun fetch() = loadAccounts()

        override fun reload() = loadAccounts()

        fun loadAccounts() {
            val caching = CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE).build()
            client
                .communityX()
                .synchronization()
                .loadConnectedAccounts(caching)
                .async { value = it }
        }

    }

}
