package widget

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that reports the text after each change through [onTextChanged] (or an override
 * of [afterTextChanged]).
 */
interface EditableWatcher : TextWatcher {

    fun onTextChanged(editable: Editable) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) = onTextChanged(editable)
}
