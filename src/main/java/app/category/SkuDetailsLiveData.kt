package app.category

import androidx.lifecycle.LiveData

/**
 * The app store's details of the products on sale. The store stand-in sells nothing, so it answers
 * that there are none (null) once observed.
 */
class SkuDetailsLiveData<T> : LiveData<T>() {

    override fun onActive() {
        super.onActive()
        value = null
    }
}
