package app.category

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A live data for events (navigate, move the camera): each value set is handed out once, so an
 * observer that comes back (after a rotation) doesn't see an old event again.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }
}

typealias EventLiveData<T> = SingleLiveEvent<T>
