/*
 * Exposes the logged-in user as live data and routes image and field edits to the UserLoginManager
 * behind it. getUser must be called first: it gets the shared manager instance, starts loading it
 * and caches it. Until then every other method does nothing or returns false, because the field is
 * null. The edit methods wait for one emitted value before acting. When the view model is cleared,
 * pending changes are discarded if the manager is active, and the manager is then cancelled.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.category.UserLoginManager
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User
import app.livedata.LiveDataUtils

class UserViewModel2(application: Application) : AndroidViewModel(application) {

    private var userLiveData: UserLoginManager?

    init {
        userLiveData = null
    }

    override fun onCleared() {
        super.onCleared()

        userLiveData?.let {
            if (it.isActive) {
                it.discardChanges()
            }
            it.cancel()
        }
    }

    fun getUser(): LiveData<User> {
        userLiveData?.let {
            return it
        }

        val liveData = UserLoginManager.getInstance(getApplication())
        liveData.load()
        userLiveData = liveData

        return liveData
    }

    fun canSetImage(image: Image): Boolean {
        // Returns false before getUser has run; otherwise it returns the manager's addImage
        // result.
        return userLiveData?.addImage(image) ?: false
    }

    fun loadImage(uri: String, callback: (Image?) -> Unit) {
        userLiveData?.let { liveData ->
            LiveDataUtils.observeOnce(liveData) { callback(userLiveData?.createImage(uri)) }
        }
    }

    fun reset() {
        userLiveData?.fetch()
    }

    fun canRemoveImage(image: Image): Boolean {
        return userLiveData?.removeImage(image) ?: false
    }

    fun editUser(block: (User.Builder, User) -> Unit) {
        userLiveData?.let { liveData ->
            LiveDataUtils.observeOnce(liveData) {
                // A null user ends the edit without calling block.
                if (it == null) return@observeOnce

                val builder = it.newBuilder()
                block(builder, it)
                userLiveData?.update(builder.build())
            }
        }
    }

    /**
     * Associate an image with the User.
     *
     * @param image The `Image`
     */
    fun setImage(image: Image) {
        userLiveData?.let { liveData ->
            LiveDataUtils.observeOnce(liveData) { userLiveData?.attachImage(image) }
        }
    }
}
