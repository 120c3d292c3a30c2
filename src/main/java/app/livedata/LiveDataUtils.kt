package app.livedata

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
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

    /**
     * Hands the next value [liveData] delivers while [owner] is active (its current one, if it has
     * one, null included) to [block] once, and stops observing.
     */
    @JvmStatic
    fun <T> observeOnce(liveData: LiveData<T>, owner: LifecycleOwner, block: (T?) -> Unit) = observeNotNull(liveData, owner, block)

    /**
     * Hands the next value [liveData] delivers while [owner] is active (its current one, if it has
     * one, null included) to [block] once, and stops observing.
     */
    @JvmStatic
    fun <T> observeNotNull(liveData: LiveData<T>, owner: LifecycleOwner, block: (T?) -> Unit) {
        liveData.observe(owner, object : Observer<T> {
            override fun onChanged(value: T?) {
                liveData.removeObserver(this)
                block(value)
            }
        })
    }

    /**
     * Hands every value [liveData] delivers while [owner] is active to [block].
     */
    @JvmStatic
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, block: (T?) -> Unit) {
        liveData.observe(owner, Observer<T> { value -> block(value) })
    }

    /**
     * Hands values to [observer] while [owner] is active, at most one per [intervalMillis]: a value
     * that comes sooner waits until the interval has passed, and only the latest waiting one is
     * handed on.
     */
    @JvmStatic
    fun <T> observeThrottled(liveData: LiveData<T>, owner: LifecycleOwner, intervalMillis: Long, observer: Observer<T>) {
        val handler = Handler(Looper.getMainLooper())
        var last = 0L
        var waiting: Runnable? = null
        liveData.observe(owner, object : Observer<T> {
            override fun onChanged(value: T?) {
                waiting?.let { handler.removeCallbacks(it) }
                val deliver = Runnable {
                    waiting = null
                    last = SystemClock.elapsedRealtime()
                    @Suppress("UNCHECKED_CAST")
                    observer.onChanged(value as T)
                }
                val wait = last + intervalMillis - SystemClock.elapsedRealtime()
                if (last == 0L || wait <= 0) {
                    deliver.run()
                } else {
                    waiting = deliver
                    handler.postDelayed(deliver, wait)
                }
            }
        })
    }
}
