/*
 * A MediatorLiveData that passes each switch between active and inactive observation to the
 * callback given at construction, after the base class has handled it.
 */
package app.category

import androidx.lifecycle.MediatorLiveData

class ActiveCallbackLiveData<T> : MediatorLiveData<T> {

    private val onActiveChanged: (isActive: Boolean) -> Unit

    constructor(onActiveChangedCallback: (isActive: Boolean) -> Unit) {
        this.onActiveChanged = onActiveChangedCallback
    }

    override fun onActive() {
        super.onActive()
        onActiveChanged(true)
    }

    override fun onInactive() {
        super.onInactive()
        onActiveChanged(false)
    }

    /**
     * Runs only the base behaviour and skips the callback, so a caller can drive activation
     * without the callback hearing of it.
     */
    fun callOnActive() {
        super.onActive()
    }

    fun callOnInactive() {
        super.onInactive()
    }
}
