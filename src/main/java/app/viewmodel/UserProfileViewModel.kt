/*
 * Supplies a User as LiveData from one of two sources, chosen by the id passed to the first
 * getUser call. The default local id gets the shared UserProfileLiveData, and any other id gets a
 * MergedLiveData fed by an OoiDetailedLiveData of type USER. stopUpdates and startUpdates pause
 * and resume that source, and the updatesStopped flag keeps each propagateInactive paired with one
 * propagateActive. onCleared skips deactivation when updates are already stopped, so the source is
 * never deactivated twice.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User
import app.category.ApplicationLiveData
import app.category.MergedLiveData
import app.category.OoiDetailedLiveData
import app.category.UserProfileLiveData

/**
 * A [AndroidViewModel] that manages a reloadable [LiveData].
 */
class UserProfileViewModel(application: Application) : AndroidViewModel(application) {

    private var profileSource: ApplicationLiveData<User>? = null

    /**
     * True between stopUpdates and startUpdates.
     */
    private var updatesStopped = false

    override fun onCleared() {
        super.onCleared()
        if (!updatesStopped) {
            profileSource?.propagateInactive()
        }
    }

    /**
     * Stops updates
     */
    fun stopUpdates() {
        // Calling stopUpdates before getUser, or twice, leaves the flag unchanged.
        if (profileSource != null && !updatesStopped) {
            profileSource?.propagateInactive()
            updatesStopped = true
        }
        (profileSource as? MergedLiveData<*>)?.resetSources()
    }

    /**
     * (Re)loads the [User]-object.
     */
    fun startUpdates() {
        // The source is reactivated only if it was stopped, but it is loaded and refreshed on
        // every call.
        if (updatesStopped) {
            profileSource?.propagateActive()
            updatesStopped = false
        }
        profileSource?.load()
        (profileSource as? MergedLiveData<*>)?.refreshSources()
    }

    /**
     * Returns the [LiveData] for the given `id`. If the `id` is [UserProfileRepository.userProfileDefaultLocalId]
     * it returns the [UserProfileLiveData]. Otherwise the user is loaded as an ooi of type [OoiType.USER].
     */
    fun getUser(id: String): LiveData<User> {
        // Returns the first source even when a different id is passed later.
        if (profileSource != null) {
            return profileSource!!
        }

        return if (id == UserProfileRepository.userProfileDefaultLocalId()) {
            // The profile source comes from getInstance, not from a new object.
            val userProfileLiveData: UserProfileLiveData = UserProfileLiveData.getInstance(getApplication())
            profileSource = userProfileLiveData
            userProfileLiveData.propagateActive()
            userProfileLiveData
        } else {
            val detailSource = OoiDetailedLiveData(
                getApplication(), id, OoiType.USER
            )
            val userMergedLiveData = MergedLiveData<User>(getApplication())
            // Every detail result passes through UserDetailCallback into the merged value.
            userMergedLiveData.addSource(detailSource, UserDetailCallback(userMergedLiveData))
            profileSource = userMergedLiveData
            userMergedLiveData.propagateActive()
            userMergedLiveData
        }
    }

    private class UserDetailCallback(private val merged: MergedLiveData<User>) : (OoiDetailed?) -> Unit {

        override fun invoke(detailed: OoiDetailed?) {
            // A result that is not a User, or a null result, sets the value to null.
            merged.value = detailed as? User
        }
    }
}
