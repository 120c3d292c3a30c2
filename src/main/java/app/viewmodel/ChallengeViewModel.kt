/*
 * Loads single challenges by id through ChallengeLoader instances, each fetching its challenge
 * from the client and publishing the response.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.ApplicationLiveData
import com.zendelix.sdk.objects.ooi.verbose.Challenge

class ChallengeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Gains one entry per challenge call, even for a repeated id, and is emptied only in
     * onCleared.
     */
    private val challengeSources = mutableListOf<ApplicationLiveData<Challenge>>()

    override fun onCleared() {
        super.onCleared()
        challengeSources.forEach { it.onInactive() }
        challengeSources.clear()
    }

    /**
     * Every call creates and activates a new loader; all of them are kept for onCleared to
     * deactivate.
     */
    fun challenge(id: String): LiveData<Challenge> {
        return ChallengeLoader(id, getApplication()).also {
            challengeSources.add(it)
            it.onActive()
        }
    }

    class ChallengeLoader(
        private val challengeId: String,
        application: Application
    ) : ApplicationLiveData<Challenge>(application) {

        /**
         * Whatever the async callback receives becomes the published value, with no filtering.
         */
        override fun fetch() {
            client
                .contents()
                .loadChallenge(challengeId)
                .async { response ->
                    value = response
                }
        }

    }

}
