package te

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zendelix.sdk.objects.ooi.Meta

/**
 * Hands the next value the live data delivers (its current one, if it has one) to [block] once,
 * and stops observing. Observing makes the live data active, so a loader loads for it.
 */
fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) {
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            block(value)
        }
    })
}

/**
 * A builder of a copy of the meta, or of a new one when there is none.
 */
fun Meta?.safeBuilder(): Meta.Builder = this?.newBuilder() ?: Meta.builder()
