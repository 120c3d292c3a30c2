package pe

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that reports the text once typing pauses for [delayMillis]. [commit] reports a
 * pending change at once, [cancel] drops it.
 */
abstract class DelayedTextWatcher(private val delayMillis: Long = 500L) : TextWatcher {

    private val handler = Handler(Looper.getMainLooper())

    private var pending: Editable? = null

    private val report = Runnable { commit() }

    abstract fun onTextChanged(text: Editable)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        pending = s
        handler.removeCallbacks(report)
        handler.postDelayed(report, delayMillis)
    }

    fun commit() {
        handler.removeCallbacks(report)
        val text = pending ?: return
        pending = null
        onTextChanged(text)
    }

    fun cancel() {
        handler.removeCallbacks(report)
        pending = null
    }
}
