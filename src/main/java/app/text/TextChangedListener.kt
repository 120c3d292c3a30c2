package app.text

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher given as a lambda that gets the text after each change.
 */
fun interface TextChangedListener : TextWatcher {

    fun onTextChanged(editable: Editable)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) = onTextChanged(s)
}
