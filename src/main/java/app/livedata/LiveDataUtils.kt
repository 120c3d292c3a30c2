package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observing live data outside of a lifecycle (from view models).
 */
object LiveDataUtils {

    /**
     * Hands the next value [liveData] delivers (its current one, if it has one) to [block] once, and
     * stops observing. Observing makes the live data active, so a loader loads for it.
     */
    @JvmStatic
    fun <T> observeOnce(liveData: LiveData<T>, block: (T?) -> Unit) {
        liveData.observeForever(object : Observer<T> {
            override fun onChanged(value: T?) {
                liveData.removeObserver(this)
                block(value)
            }
        })
    }
}
