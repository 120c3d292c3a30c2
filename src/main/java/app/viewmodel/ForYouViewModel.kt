/*
 * Provides the user's for-you recommendations as one lazily created live data, built with filters
 * for user profile updates and sync resets, and stopped when the view model is cleared.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.community.ForYouAnswer

class ForYouViewModel(application: Application) : AndroidViewModel(application) {

    private var forYou: ApplicationLiveData<ForYouAnswer>? = null

    override fun onCleared() {
        super.onCleared()

        forYou?.stop()
    }

    fun getForYou(): LiveData<ForYouAnswer> {
        // The first call creates, stores and starts the loader; later calls return the same
        // instance.
        return forYou ?: ForYouLoader(getApplication(), arrayOf(
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET")
        )).also {
            forYou = it

            it.start()
        }
    }

    fun reload() {
        // Does nothing until getForYou has created the loader.
        forYou?.load()
    }

    class ForYouLoader(application: Application, filters: Array<IntentFilter>)
        : ApplicationLiveData<ForYouAnswer>(application, filters) {

        override fun load() {
            oax().community().recommendations().loadRecommendedForYou()
                    .async {
                        // A missing response sets null rather than keeping the previous value.
                        value = it?.data
                    }
        }
    }
}
