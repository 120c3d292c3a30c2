package app.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.Shadows.shadowOf

/**
 * Observes a live data as a screen does and keeps every value it delivers; [await] lets the main
 * looper run (where the SDK's answers arrive) until a condition holds.
 */
class LiveDataRecorder<T>(private val liveData: LiveData<T>) : Observer<T> {

    val values = mutableListOf<T?>()

    val last: T? get() = values.lastOrNull()

    init {
        liveData.observeForever(this)
    }

    override fun onChanged(value: T?) {
        values += value
    }

    fun stop() = liveData.removeObserver(this)

    companion object {

        fun await(timeoutMillis: Long = 5000, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMillis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return true
                Thread.sleep(5)
            }
            return condition()
        }
    }
}
