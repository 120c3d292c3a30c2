package app.text

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that only reports the text after each change.
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) = onAfterTextChanged(editable)

    abstract fun onAfterTextChanged(editable: Editable)
}
